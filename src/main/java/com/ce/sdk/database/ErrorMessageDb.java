/*
 * Stores ErrorMessages rows in a separate ORMLite SQLite database. getErrorMessageDb gets the
 * helper from OpenHelperManager and reuses it while it stays open, and releaseErrorMessageDb
 * releases it back. The DAO is created on first use and dropped when the helper closes.
 * dropAndCreateTable empties the table, and so does any version change through onUpgrade.
 */
package com.ce.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ce.sdk.R;
import com.ce.sdk.domain.language.ErrorMessages;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class ErrorMessageDb extends OrmLiteSqliteOpenHelper
{
	private static final String DATABASE_NAME = "errorMessageDb";
	private static final int DATABASE_VERSION = 1;
	private static ErrorMessageDb errorMessageDb;
	private Dao<ErrorMessages, Long> errorMessagesDao;

	public static void releaseErrorMessageDb()
	{
		if(errorMessageDb != null)
		{
			OpenHelperManager.releaseHelper();
			errorMessageDb = null;
		}
	}

	public ErrorMessageDb(Context context)
	{
		// Passes the ORMLite config resource, so table configuration is read from that file rather
		// than by reflecting over annotations.
		super(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
	}

	public static ErrorMessageDb getErrorMessageDb(Context context)
	{
		// A closed helper is replaced by asking OpenHelperManager again rather than being
		// reopened.
		if(errorMessageDb == null || !errorMessageDb.isOpen())
		{
			errorMessageDb = OpenHelperManager.getHelper(context, ErrorMessageDb.class);
		}

		return errorMessageDb;
	}


	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource)
	{
		try
		{
			TableUtils.createTable(connectionSource, ErrorMessages.class);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears all messages by dropping and recreating the table; unlike onUpgrade, it passes a
	 * SQLException on to the caller.
	 */
	public void dropAndCreateTable() throws SQLException
	{

		TableUtils.dropTable(connectionSource, ErrorMessages.class, true);
		TableUtils.createTable(connectionSource, ErrorMessages.class);
	}


	@Override public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion)
	{
		try
		{
			TableUtils.dropTable(connectionSource, ErrorMessages.class, true);
			onCreate(db, connectionSource);
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void close()
	{
		super.close();
		errorMessagesDao = null;
	}

	public Dao<ErrorMessages, Long> getErrorMessagesDao() throws SQLException
	{
		if(errorMessagesDao == null)
		{
			errorMessagesDao = getDao(ErrorMessages.class);
		}

		return errorMessagesDao;
	}

}
