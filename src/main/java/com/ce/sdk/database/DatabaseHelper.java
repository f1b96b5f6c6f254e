/*
 * Caches store catalogs in an ORMLite SQLite database and turns the stored catalog JSON back into
 * CatalogResponse objects. getDbHelper hands out one process-wide instance. getStoreCatalogs loads
 * the CacheStoreCatalogs row for a store and keeps it in a field, so repeat calls for the same
 * store skip the query. It then joins the JSON fragments for each catalog id, parses them with
 * Jackson and drops empty slots. getStoreCatalog and the getGroupResponse overloads build on that
 * array; the group search walks each catalog's group tree depth-first and can merge ancestor
 * option groups into the group it finds.
 */
package com.ce.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.ce.sdk.domain.mobilelist.CacheCatalogs;
import com.ce.sdk.domain.mobilelist.CacheStoreCatalogs;
import com.ce.sdk.domain.mobilelist.CatalogResponse;
import com.ce.sdk.domain.mobilelist.GroupResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper
{
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	private static final String DATABASE_NAME = "storeCatalogDb";
	private static final int DATABASE_VERSION = 7;

	/**
	 * Single shared instance returned by getDbHelper; releaseDatabaseHelper resets it to null so
	 * the next call builds a new helper.
	 */
	private static DatabaseHelper dbHelper;

	/**
	 * Last store row loaded by getStoreCatalogs; hasStoreCatalog and getStoreCatalogs answer from
	 * it without querying when its storeId equals the requested one.
	 */
	private CacheStoreCatalogs cacheStoreCatalogs = null;

	private Dao<CacheStoreCatalogs, Long> storeCatalogDao;

	private Dao<CacheCatalogs, Long> catalogDao;

	/**
	 * Creates the shared instance lazily with the constructor itself, not through
	 * OpenHelperManager.
	 */
	public static DatabaseHelper getDbHelper(Context context)
	{
		if(dbHelper == null)
		{
			dbHelper = new DatabaseHelper(context);
		}

		return dbHelper;
	}

	/**
	 * Releases through OpenHelperManager and clears the shared reference, so a later getDbHelper
	 * constructs a fresh helper.
	 */
	public static void releaseDatabaseHelper()
	{
		if(dbHelper != null)
		{
			OpenHelperManager.releaseHelper();
			dbHelper = null;
		}
	}

	public DatabaseHelper(Context context)
	{
		// The database file goes under the external cache directory when one is available,
		// otherwise under the internal cache directory, inside a "databases" subfolder.
		super(context, (context.getExternalCacheDir()!= null?context.getExternalCacheDir():context.getCacheDir()) + File.separator + "databases" + File.separator + DATABASE_NAME,
				null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
	{
		try
		{
			// Both tables are created on a new database; a SQLException is only printed, so the
			// helper goes on with whatever tables exist.
			TableUtils.createTable(connectionSource, CacheStoreCatalogs.class);
			TableUtils.createTable(connectionSource, CacheCatalogs.class);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		try
		{
			// Any version change discards all cached rows: the true flag makes dropTable ignore
			// errors for a missing table, and onCreate then rebuilds both tables empty.
			TableUtils.dropTable(connectionSource, CacheStoreCatalogs.class, true);
			TableUtils.dropTable(connectionSource, CacheCatalogs.class, true);
			onCreate(database, connectionSource);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Gives true when the cached row already matches storeId; otherwise it queries for a row with
	 * that storeId. Query failures are logged and give false, and unlike getStoreCatalogs this
	 * method does not update the cached field.
	 */
	public boolean hasStoreCatalog(String storeId)
	{
		if(cacheStoreCatalogs != null && cacheStoreCatalogs.getStoreId().equals(storeId))
		{
			if(cacheStoreCatalogs != null && cacheStoreCatalogs.getStoreId().equals(storeId))
				return true;
		}
		else
		{
			try
			{
				storeCatalogDao = getDao();
				QueryBuilder<CacheStoreCatalogs, Long> queryBuilder = storeCatalogDao.queryBuilder();
				queryBuilder.where().eq("storeId", storeId);
				List<CacheStoreCatalogs> cacheStoreCatalogsList = queryBuilder.query();
				if(cacheStoreCatalogsList.size() > 0)
					return true;
			}
			catch(SQLException sqlE)
			{
				Log.v(TAG, "[DatabaseHelper::getStoreCatalogs::SQLException]Exception Occurred:" + sqlE.getMessage());
				sqlE.printStackTrace();
			}
			catch(Exception e)
			{
				Log.v(TAG, "[DatabaseHelper::getStoreCatalogs::Exception]Exception Occurred:" + e.getMessage());
				e.printStackTrace();
			}
		}
		return false;
	}

	public CatalogResponse[] getStoreCatalogs(String storeId)
	{
		CatalogResponse[] catalogResponse = null;
		// Queries only when nothing is cached or the cached row belongs to another store; if no
		// row is found, the cache is reset to null.
		if(cacheStoreCatalogs == null || !cacheStoreCatalogs.getStoreId().equals(storeId))
		{
			try
			{
				storeCatalogDao = getDao();
				QueryBuilder<CacheStoreCatalogs, Long> queryBuilder = storeCatalogDao.queryBuilder();
				queryBuilder.where().eq("storeId", storeId);
				List<CacheStoreCatalogs> cacheStoreCatalogsList = queryBuilder.query();
				if(cacheStoreCatalogsList.size() > 0)
					cacheStoreCatalogs = cacheStoreCatalogsList.get(0);
				else
					cacheStoreCatalogs = null;
			}
			catch(SQLException sqlE)
			{
				Log.v(TAG, "[DatabaseHelper::getStoreCatalogs::SQLException]Exception Occurred:" + sqlE.getMessage());
				sqlE.printStackTrace();
			}
			catch(Exception e)
			{
				Log.v(TAG, "[DatabaseHelper::getStoreCatalogs::Exception]Exception Occurred:" + e.getMessage());
				e.printStackTrace();
			}
		}

		// If no row was loaded for storeId, cacheStoreCatalogs is null here and the exception is caught.
		// The method then returns an empty array.
		try
		{
			ObjectMapper mapper = new ObjectMapper();

			// Slots are counted per stored row, not per distinct catalog; for example, rows A, B,
			// A give A at 0 and B at 1 in a three-slot array whose slot 2 stays null until
			// removeLimitExceedCatalogsFromResponse drops it.
			catalogResponse = new CatalogResponse[cacheStoreCatalogs.getCatalogs().size()];
			int index = 0;
			// Catalog JSON may be split over several rows with the same catalog id; join them in order
			Map<String, CacheCatalogs> cacheCLGMap = new HashMap<String, CacheCatalogs>();
			// indexMap records the position where each catalog id was first seen, so the output
			// follows row order even though HashMap iteration order does not.
			Map<String, Integer> indexMap = new HashMap<String, Integer>();
			for(CacheCatalogs cc : cacheStoreCatalogs.getCatalogs())
			{
				if(cacheCLGMap.containsKey(cc.getCatalogId()))
				{
					CacheCatalogs tempCC = cacheCLGMap.get(cc.getCatalogId());
					// Fragments are joined in the order getCatalogs() returns them, so a catalog's
					// JSON parses only if its pieces come back in sequence.
					tempCC.setCatalogJson(tempCC.getCatalogJson() + cc.getCatalogJson());
					cacheCLGMap.put(cc.getCatalogId(), tempCC);
				}
				else
				{
					cacheCLGMap.put(cc.getCatalogId(), cc);
					indexMap.put(cc.getCatalogId(), index);
					index++;
				}
			}

			for(String catalogId : cacheCLGMap.keySet())
			{
				// If parsing one catalog fails, control jumps to the catch below, leaving that
				// slot and any slots not yet filled null.
				CatalogResponse response = mapper.readValue(cacheCLGMap.get(catalogId).getCatalogJson(), CatalogResponse.class);
				catalogResponse[indexMap.get(catalogId)] = response;
			}

		}
		catch(Exception e)
		{
			Log.v(TAG, "[DatabaseHelper::getStoreCatalogs::Exception:ObjectMapper]Exception Occurred:" + e.getMessage());
			e.printStackTrace();
		}
		return removeLimitExceedCatalogsFromResponse(catalogResponse);
	}

	/**
	 * Compacts the array by counting the non-null entries and copying them in their original
	 * order; for example, [A, null, B] becomes [A, B]. A null input gives an empty array, never
	 * null.
	 */
	private CatalogResponse[] removeLimitExceedCatalogsFromResponse(CatalogResponse[] catalogResponse)
	{
		int newCount=0;
		if(catalogResponse != null)
        {
            for(CatalogResponse response: catalogResponse)
            {
                if(response != null)
                    newCount++;
            }
        }
		CatalogResponse[] newCatalogResponse = new CatalogResponse[newCount];
		if(catalogResponse != null)
        {
            int newIndex = 0;
            for(int i=0; i < catalogResponse.length; i++)
            {
                if(catalogResponse[i] != null)
                    newCatalogResponse[newIndex++] = catalogResponse[i];
            }
        }
		return newCatalogResponse;
	}

	/**
	 * Linear search by catalog id over the parsed catalogs, returning null when none matches;
	 * getStoreCatalogs always returns an array, so the loop needs no null check on it.
	 */
	public CatalogResponse getStoreCatalog(String storeId, String catalogId)
	{
		CatalogResponse[] catalogResponse = getStoreCatalogs(storeId);
		for(CatalogResponse response : catalogResponse)
		{
			if(response.getCatalogId().equals(catalogId))
			{
				return response;
			}
		}
		return null;
	}

	public GroupResponse getGroupResponse(String storeID, String groupID)
	{
		return getGroupResponse(storeID, groupID, false);
	}

	/**
	 * Tries each catalog's group tree in turn and returns the first group whose id equals groupID,
	 * or null.
	 */
	public GroupResponse getGroupResponse(String storeID, String groupID, boolean isInheritOptions)
	{
		CatalogResponse[] catalogResponse = getStoreCatalogs(storeID);
		if(catalogResponse != null && catalogResponse.length > 0)
		{
			GroupResponse response;
			for(CatalogResponse catalog : catalogResponse)
			{
				response = getGroupResponse(catalog.getGroups(), groupID, isInheritOptions);
				if(response != null && response.getGroupId().equals(groupID))
				{
					return response;
				}
			}
		}

		return null;
	}

	/**
	 * Depth-first search that checks each group before its subgroups and then moves to the next
	 * sibling. If the match sits in a subgroup, is marked to inherit parent options and
	 * inheritance was requested, the enclosing group's option groups are appended to the match's
	 * list, or assigned when it has none. This repeats at each level as the recursion unwinds, so
	 * ancestors' options are added nearest first, and the parsed objects themselves are changed.
	 */
	private GroupResponse getGroupResponse(List<GroupResponse> groups, String groupID, boolean isInheritOptions)
	{
		if(groups != null && groups.size() > 0)
		{
			GroupResponse response;
			for(GroupResponse grp : groups)
			{
				if(grp.getGroupId().equals(groupID))
				{
					return grp;
				}
				response = getGroupResponse(grp.getSubGroups(), groupID, isInheritOptions);
				if(response != null && response.getGroupId().equals(groupID))
				{
					if(response.isInheritParentOptions() && isInheritOptions)
					{
						if(grp.getOptionGroups() != null && grp.getOptionGroups().size() > 0)
						{
							if(response.getOptionGroups() != null)
							{
								response.getOptionGroups().addAll(grp.getOptionGroups());
							}
							else
								response.setOptionGroups(grp.getOptionGroups());
						}
					}

					return response;
				}
			}


		}

		return null;
	}

	/**
	 * Always queries the database instead of using the cached row; gives null when no row exists
	 * or the query fails.
	 */
	public String getCheckSum(String storeId)
	{
		String checksum = null;
		try
		{
			storeCatalogDao = getDao();
			QueryBuilder<CacheStoreCatalogs, Long> queryBuilder = storeCatalogDao.queryBuilder();
			queryBuilder.where().eq("storeId", storeId);
			List<CacheStoreCatalogs> cacheStoreCatalogsList = queryBuilder.query();
			if(cacheStoreCatalogsList.size() > 0)
			{
				CacheStoreCatalogs cacheStoreCatalog= cacheStoreCatalogsList.get(0);
				checksum = cacheStoreCatalog.getChecksum();
			}
		}
		catch(SQLException sqlE)
		{
			Log.v(TAG, "[getCheckSum:SQLException] Exception Occurred:" + sqlE.getMessage());
			sqlE.printStackTrace();
		}
		catch(Exception e)
		{
			Log.v(TAG, "[getCheckSum:Exception] Exception Occurred:" + e.getMessage());
			e.printStackTrace();
		}
		return checksum;
	}

	/**
	 * Created on first use and reused; close() clears it so the next call asks ORMLite again.
	 */
	public Dao<CacheStoreCatalogs, Long> getDao() throws SQLException
	{
		if(storeCatalogDao == null)
		{
			storeCatalogDao = getDao(CacheStoreCatalogs.class);
		}

		return storeCatalogDao;
	}

	public Dao<CacheCatalogs, Long> getCatalogDao() throws SQLException
	{
		if(catalogDao == null)
		{
			catalogDao = getDao(CacheCatalogs.class);
		}

		return catalogDao;
	}

	@Override
	public void close()
	{
		super.close();
		storeCatalogDao = null;
		catalogDao = null;
	}

	/**
	 * Copies the file at data/data/<package>/databases/<name> to backup<name>.db in the root of
	 * external storage, only when that storage is writable. Failures are only logged.
	 */
	private void copyDBToExternalStorage(Context context)
	{
		try
		{
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			if(sd.canWrite())
			{
				String currentDBPath = "data/data" + "/" + context.getPackageName() + "/databases/" + DATABASE_NAME;
				String backupDBPath = "backup"+DATABASE_NAME+".db";
				File currentDB = new File(currentDBPath);
				File backupDB = new File(sd, backupDBPath);
				if(currentDB.exists())
				{
					FileChannel src = new FileInputStream(currentDB).getChannel();
					FileChannel dst = new FileOutputStream(backupDB).getChannel();
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				}
			}
		}
		catch(Exception e)
		{
			Log.v(TAG, "[DatabaseHelper::copyDBToExternalStorage] Exception Occurred::"+e.getMessage());
		}
	}
}
