package com.ce.sdk.domain.language;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One localised error text: the text for an error scenario in one language. ORMLite takes the
 * column names from the field names, which the queries name ("errorScenario", "languageCode").
 */
@DatabaseTable(tableName = "errorMessages")
public class ErrorMessages {

    @DatabaseField(generatedId = true)
    private long id;

    @DatabaseField
    private String errorScenario;

    @DatabaseField
    private String languageCode;

    @DatabaseField
    private String message;

    ErrorMessages() {
    }

    public ErrorMessages(String errorScenario, String languageCode, String message) {
        this.errorScenario = errorScenario;
        this.languageCode = languageCode;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
