/*
 * Builds one row of column metadata per field record of a table's metadata. initialize must run
 * first: it loads the table metadata and sets up a GET request to the table's metadata URL, adding
 * a localization parameter when a locale is set. It also caches the schema name, catalog name and
 * type mapper. processColumn then runs once per field. It picks a unique label, marks the id field
 * as the key, maps the field type to a SQL type with its size, precision and scale, and commits
 * the row. columnNames is shared across these calls.
 */
package AldaNo;

import java.util.ArrayList;

/**
 * Columns metadata helper.
 */
public class ColumnMetadataBuilder extends MetadataBuilder {

    /**
     * Set only when display names are on and a locale is given; otherwise it stays null and
     * processColumn falls back to the field's label or name.
     */
    private String localizedLabelKey;
    private TableMetadata metadata;
    private boolean useDisplayNames;
    private boolean useSimpleNames;
    private boolean isVaultObject;
    private String baseSchemaName;
    private String baseCatalogName;
    private TypeMapper typeMapper = null;
    /**
     * Holds the labels of earlier columns, so each new label is made unique against every column
     * already produced for this table.
     */
    private ArrayList<String> columnNames = new ArrayList<String>();

    /**
     * Perform set up.
     */
    @Override
    public void initialize()
            throws ConnectorException {
        this.tableName = output.get("tablename");
        ((VaultQueryRequest) this.request).setSkipMappings(true);
        // The metadata URL, repeat element, vault-object flag and table-level queryable flag read
        // below all come from this record.
        this.metadata = RestClient.getTableMetadata(this.output, this.tableName, true);
        this.url = this.metadata.get("other:metadataurl");
        this.useDisplayNames = TextUtil.toBoolean(this.properties.get("usedisplaynames"), true);
        this.useSimpleNames = TextUtil.toBoolean(this.properties.get("usesimplenames"), false);

        if (this.useDisplayNames && !TextUtil.isEmpty(this.properties.get("columnnameslocale"))) {
            this.localizedLabelKey = "localized_data.label." + this.properties.get("columnnameslocale");
            // The localized labels read through localizedLabelKey are requested only in this case;
            // the parameter is added alongside that key.
            this.url = VaultConnector.setQueryParam(this.url, "loc", "true");
        }

        this.method = "get";

        this.isVaultObject = TextUtil.toBoolean(this.metadata.get("other:isvaultobject"), false);
        this.repeatElement = this.metadata.get("other:metadatarepeatelement");

        this.baseSchemaName = this.connection.getSchemaName();
        this.baseCatalogName = this.connection.getCatalogName();

        // Type mapper for the column sizes, precision and scale.
        this.typeMapper = this.connection.getTypeMapper();
    }

    /**
     * Add column.
     */
    @Override
    public void processColumn(VaultObjectRecord field)
            throws ConnectorException {
        // struct element names do not have labels; hence we'll place the name as the label.
        String label = (!TextUtil.isEmpty(this.localizedLabelKey) && !TextUtil.isEmpty(field.get(this.localizedLabelKey)))
                ? field.get(this.localizedLabelKey)
                : this.useDisplayNames && !TextUtil.isEmpty(field.get("label")) ? field.get("label") : field.get("name");

        // Simplifying happens before uniqueness is applied, so two labels that simplify to the
        // same text still get distinct column names.
        label = TextUtil.makeUnique(this.columnNames, this.useSimpleNames ? TextUtil.simplifyName(label) : label, true);

        // Set the primary key name if we're processing the id field.
        if (TextUtil.equalsIgnoreCase("id", label)
                && TextUtil.equalsIgnoreCase("id", field.get("type"))) {
            // Both the final label and the field type must equal "id", ignoring case; a field
            // labelled "ID" of another type is not a key.
            this.output.set("IsKey", "true");

            if (TextUtil.equalsIgnoreCase(this.tableName, "Groups")
                    || TextUtil.equalsIgnoreCase(this.tableName, "Documents")
                    || TextUtil.equalsIgnoreCase(this.tableName, this.useDisplayNames ? "LegacyUsers" : "users")) {
                // Which users table qualifies depends on useDisplayNames: "LegacyUsers" with
                // display names, "users" without.
                this.output.set("other:ispathparameter", "true");
            }
        }

        // Get the SQL Type.
        int sqlType = VaultConnector.getSqlType(field.get("type"), field.get("scale"), field.get("subtype"));

        // Get the column size.
        int defaultSQLSize = this.typeMapper.getDefaultSize(sqlType);
        int columnSize = TextUtil.toInt(field.get("max_length"), defaultSQLSize);
        // The size never falls below the type's default: max_length 10 with default 255 gives 255,
        // max_length 4000 gives 4000, and a missing max_length gives 255.
        columnSize = (columnSize > defaultSQLSize) ? columnSize : defaultSQLSize;

        // Set the column metadata.
        output.set("TableName", this.tableName);
        output.set("ColumnName", label);
        output.set("DataTypeName", SqlTypeNames.getName(sqlType));
        output.set("NumericPrecision", this.typeMapper.getPrecision(sqlType) + "");
        output.set("ColumnSize", columnSize + "");
        // The field's own scale wins when it is not empty; otherwise the type mapper's scale for
        // the SQL type is used.
        output.set("NumericScale", TextUtil.defaultIfEmpty(field.get("scale"), this.typeMapper.getScale(sqlType) + ""));
        output.set("other:internalname", field.get("name"));
        output.set("BaseSchemaName", this.baseSchemaName);
        output.set("BaseCatalogName", this.baseCatalogName);
        output.set("Description", field.get("name"));

        // Not every table responds to the "queryable" column. If it does add it, otherwise add the inherited value
        if (this.isVaultObject) {
            // Vault objects are always marked queryable, whatever the field says.
            output.set("other:queryable", "true");
        } else {
            if (TextUtil.toBoolean(this.metadata.get("other:queryable"), false)) {
                // Only when the table itself is queryable is the field's flag copied, defaulting
                // to false; otherwise no queryable entry is set for the column.
                output.set("other:queryable", TextUtil.toBoolean(field.get("queryable"), false) + "");
            }
        }

        // Each call commits exactly one column row.
        output.commit();
    }
}
