package com.ce.sdk.exception;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.ce.sdk.configs.SDKContext;
import com.ce.sdk.database.ErrorMessageDb;
import com.ce.sdk.domain.language.ErrorMessages;
import com.ce.sdk.util.IncentivioRestClientException;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.sql.SQLException;
import java.util.List;

/**
 * This {@code IncentivioException} class is extend the {@link Exception} class and used to handling errors in Incentivio SDK.
 * And add some additional data to communicate back from Incentivio SDK after failed request.
 * <p>Incentivio exception contain below</p>
 * {@code Error Status Code}
 * - Incentivio Status code for exception
 * {@code Error Message}
 * - Incentivio Internal message code
 * {@code Error Description}
 * - Error information
 */
public class IncentivioException extends Exception implements Thread.UncaughtExceptionHandler {

    /**
     * Status codes stored in statusCode. The three-argument constructor and setStatusCode take
     * them, and the rest-client constructor always uses INCENTIVIO_REST_CLIENT_EXCEPTION.
     */
    public final static int PARAMETER_REQUIRED 			= 1000;
    public final static int LISTENER_NOT_AVAILABLE 		= 1002;
    public final static int RESULT_IS_EMPTY				= 1003;
    public final static int INCENTIVIO_REST_CLIENT_EXCEPTION = 1004;

    /**
     * The TAG use to printing errors
     */
    private static final String TAG = "INCException";
    /**
     * The Error status code.
     */
    private int statusCode;
    /**
     * The Error Message Code.
     */
    private String errorMessage;
    /**
     * The Error Description.
     */
    private String errorDescription;

    /**
     * The default constructor for Incentivio Exception.
     * @param message The exception Message
     */
    public IncentivioException (String message) {
        super (message);
    }

    /**
     * The Constructor for Incentivio Exception.
     * Use this constructor to set exception Message and caused exception.
     * @param message The exception Message
     * @param cause The exception cause
     */
    public IncentivioException (String message, Throwable cause) {
        super (message, cause);
    }

    /**
     * Initialize the error status, error code and description from the response errors.
     * @param errorStatus status of the error
     * @param messageCode message code
     * @param description error description
     */
    public IncentivioException (int errorStatus, String messageCode, String description) {
        // No detail message is passed to Exception, so getMessage() returns null here. The error
        // data lives only in these three fields.
        statusCode = errorStatus;
        errorMessage = messageCode;
        errorDescription = description;
    }

    /**
     * Initialize the error status, error code and description from the response errors.
     * @param clientException the Exception that caused by HTTP Call to Incentivio API.
     */
    public IncentivioException (IncentivioRestClientException clientException) {
        // The status is always INCENTIVIO_REST_CLIENT_EXCEPTION. The server's own code and message
        // go into errorMessage and errorDescription, and getMessage() stays null.
        setStatusCode(INCENTIVIO_REST_CLIENT_EXCEPTION);
        errorMessage = clientException.getIncentivioCode();
        errorDescription = clientException.getIncentivioMessage();
    }

    /**
     * Get the error status code.
     * @return The error code
     */
    public int getStatusCode () {
        return statusCode;
    }

    /**
     * Set the error status.
     * @param status The error status code
     */
    public void setStatusCode (int status) {
        statusCode = status;
    }

    /**
     * Get the error message code.
     * @return Message code
     */
    public String getErrorMessage () {
        return errorMessage;
    }

    /**
     * Get the error status description.
     * @return Error description
     */
    @Deprecated
    public String getErrorDescription () {
        return errorDescription;
    }

    /**
     * Get the error description for the current language code.
     * If there is no any error message exist for the current language code
     * then error description which coming from the server will return.
     * @param context the Context used to open the error message database.
     * @return the error description for the current language
     */
    public String getErrorDescription (Context context) {
        // When multi-language support is off, the description from the server is returned
        // unchanged. Otherwise rows are matched on errorScenario equal to the message code and on
        // the lowercased language code, so "EN" matches rows stored as "en".
        if (SDKContext.getContextInstance().isMultiLanguageSupport()) {
            ErrorMessageDb errorMessageDb = ErrorMessageDb.getErrorMessageDb(context);
            try {
                Dao<ErrorMessages, Long> errorMessagesDao = errorMessageDb.getErrorMessagesDao();
                QueryBuilder<ErrorMessages, Long> queryBuilder = errorMessagesDao.queryBuilder();
                queryBuilder.where().eq("errorScenario", errorMessage).and()
                        .eq("languageCode", SDKContext.getContextInstance().getLanguageCode().toLowerCase());
                if (queryBuilder.query() != null) {
                    List<ErrorMessages> messages = queryBuilder.query();
                    if (messages.size() > 0) {
                        // Only the first matching row is used. A null or empty stored message
                        // keeps the current description.
                        if (messages.get(0).getMessage() != null && !messages.get(0).getMessage().equals("")) {

                            // This overwrites the field, so later calls, including the deprecated
                            // getErrorDescription(), return the localized text.
                            errorDescription = messages.get(0).getMessage();
                        }
                    }
                }
            } catch (SQLException e) {
                // A database failure is only printed. The caller still gets the current
                // description.
                e.printStackTrace();
            }
        }
        return errorDescription;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        String stacktrace = result.toString();

        String carriage = "\n";
        String deviceInformation = "************ CAUSE OF ERROR ************\n\n";
        deviceInformation += stacktrace;
        deviceInformation += "\n************ DEVICE INFORMATION ***********\nBrand: ";
        deviceInformation += Build.BRAND;
        deviceInformation += carriage;
        deviceInformation += "Device: ";
        deviceInformation += Build.DEVICE;
        deviceInformation += carriage;
        deviceInformation += "Model: ";
        deviceInformation += Build.MODEL;
        deviceInformation += carriage;
        deviceInformation += "Id: ";
        deviceInformation += Build.ID;
        deviceInformation += carriage;
        deviceInformation += "Product: ";
        deviceInformation += Build.PRODUCT;
        deviceInformation += carriage;
        deviceInformation += "\n************ FIRMWARE ************\n";
        deviceInformation += "SDK: ";
        deviceInformation += Build.VERSION.SDK;
        deviceInformation += carriage;
        deviceInformation += "Release: ";
        deviceInformation += Build.VERSION.RELEASE;
        deviceInformation += carriage;
        deviceInformation += "Incremental: ";
        deviceInformation += Build.VERSION.INCREMENTAL;
        deviceInformation += carriage;
        Log.e(TAG, deviceInformation);
    }
}
