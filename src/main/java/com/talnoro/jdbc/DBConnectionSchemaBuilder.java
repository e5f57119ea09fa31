/*
 * Turns a database's stored-procedure metadata into a Schema that holds one input and one output
 * definition per procedure, each exposed as a root named after the procedure. processSchema
 * borrows a pooled connection and adds the scalar types and the shared Row, RefCursor and
 * ResultSet cursor definitions. It then lists procedures through X_getStoredProcedures, whose
 * filter patterns are tag-resolved and upper-cased, and reads each procedure's columns with
 * getProcedureColumns, sorting them into IN and OUT definitions by their JDBC column kind.
 * Overload numbers keep same-named procedures apart, cancellation is checked before each procedure
 * and each column row, and the connection is released on every exit path.
 */
package com.talnoro.jdbc;

import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Definitions;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Scalars;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.throwable.GHException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Builds schemas for the JDBC plugin
 *
 */
public class DBConnectionSchemaBuilder {

    /**
     * Id and name of the row message definition; it is the element type of both the RefCursor and
     * ResultSet arrays.
     */
    public static final String CURSOR_ROW_SCHEMA_ID = "Row";
    /**
     * Id, name and metatype of the array definition, and of the optional repeating child appended
     * to every OUT definition for returned result sets.
     */
    public static final String RESULT_SET_SCHEMA_ID = "ResultSet";

    private final TagDataStore m_tagDataStore;

    private final DbConnectionPoolWithSchemaSupport m_poolWithSchemaSupport;

    /**
     * Both arguments are required; a null one fails at once with IllegalStateException instead of
     * surfacing later while a schema is being built.
     */
    public DBConnectionSchemaBuilder(DbConnectionPoolWithSchemaSupport pool, TagDataStore tds) {
        if (pool == null) {
            throw new IllegalStateException("@param pool cannot be null");
        }
        if (tds == null) {
            throw new IllegalStateException("@param tds cannot be null");
        }
        m_tagDataStore = tds;
        m_poolWithSchemaSupport = pool;
    }

    /**
     * Returns a schema named after the source id, which stays empty apart from that name when
     * stored-procedure retrieval is disabled in the pool parameters. A SQLException becomes a
     * GHException that carries only its message, and a cancel request from the handler ends the
     * build with OperationCanceledException.
     */
    public Schema processSchema(final SchemaSource source, SchemaWarningHandler handler) throws GHException {
        Schema schema = SchemaElementFactory.createSchema();
        schema.setName(source.getID());
        Definitions definitions = schema.getDefinitions();
        Roots roots = schema.getRoots();

        if (m_poolWithSchemaSupport != null) {
            if (m_poolWithSchemaSupport.getParameters().isStoredProceduresRetrievalEnabled()) {
                boolean isPostgres = false;
                Connection conn = null;
                try {
                    conn = m_poolWithSchemaSupport.getConnection();

                    // The scalar ids added here are the ones the cursor definitions and the
                    // synthetic return parameter refer to, so they go in before any definition.
                    X_populateScalars(schema.getScalars());

                    // Retrieve the list of all procedures
                    ResultSet procedures = X_getStoredProcedures(conn);
                    // All procedures are collected in a first pass, so the procedure result set is
                    // finished before any column result set is opened on the same connection, and
                    // so overload numbering can see every earlier entry.
                    List<Procedure> procs = new ArrayList<Procedure>();
                    while (procedures.next()) {
                        if (handler.isCanceled()) {
                            throw new OperationCanceledException("Schema refresh has been cancelled");
                        }
                        // Standard getProcedures columns: 1 is the catalog, 2 the schema, 3 the
                        // name and 8 the procedure type. A name such as "P;2" is cut back to "P".
                        String procName = X_trimProcedureName(procedures.getString(3));
                        String procCatlog = procedures.getString(1);
                        // Under JDBC rules, the empty string later passed to getProcedureColumns
                        // matches only objects without a catalog (or schema), whereas null would
                        // not narrow the search at all.
                        if (procCatlog == null) {
                            procCatlog = "";
                        }
                        String procSchema = procedures.getString(2);
                        if (procSchema == null) {
                            procSchema = "";
                        }
                        Procedure newProc = new Procedure(procCatlog, procSchema, procName, procedures.getShort(8));
                            /*
                            * Check if the procedure object returned is equal to an existing one in the collection of procedures.
                            * If so, write its overloadingInstance value (the short instance of overloaded procedures having the same name).
                            * We use this value to retrieve the procedure column information later on.
                            * Note that we will have to iterate through the collection and match this procedure with its
                            * overloadingInstance to correctly retrieve the column information.
                            */
                        if (procs.contains(newProc)) {
                            // A procedure equal to ones already collected gets the count of those
                            // entries plus one, so the second copy is numbered 2 and the third is
                            // numbered 3. The first copy keeps the value it was built with.
                            newProc.setOverloadingInstance(X_countInstancesOfProcedure(procs, newProc));
                        }
                        procs.add(newProc);
                    }
                    procedures.close();

                    // Added once per schema and before any parameter refers to the RefCursor or
                    // ResultSet ids.
                    X_addCursorDefinitions(schema);

                    // Checked once per refresh; it only affects the multi-output rule applied
                    // after each procedure's columns are read.
                    isPostgres = X_isPostgres(conn);

                    for (Procedure procedure : procs) {
                        if (handler.isCanceled()) {
                            throw new OperationCanceledException("Schema refresh has been cancelled");
                        }

                        Definition procedureInDefinition = SchemaElementFactory.createDefinition();
                        Definition procedureOutDefinition = SchemaElementFactory.createDefinition();

                        String procedureCatalog = procedure.getCatalog();
                        String procedureSchema = procedure.getSchema();
                        String procedureName = procedure.getName();
                        short procedureType = procedure.getProcedureType();
                        short overloadingInstance = procedure.getOverloadingInstance();
                        // Starts true for functions declared to return a result and is cleared as
                        // soon as a procedureColumnReturn row is seen, so a synthetic return is
                        // added only when the driver reports none.
                        boolean needsReturn = procedureType == DatabaseMetaData.procedureReturnsResult;

                        // The column-name pattern is "%" for most databases and null for Microsoft
                        // SQL Server, as chosen by getWildCardProcedureColumn.
                        ResultSet parameters = conn.getMetaData().getProcedureColumns(procedureCatalog, procedureSchema, procedureName, getWildCardProcedureColumn(conn));
                        int inCount = 0;
                        int outCount = 0;
                        // totalParameters is the position (group) given to IN, INOUT and OUT
                        // parameters; a return value gets group -1 and does not advance it.
                        int totalParameters = 0;
                        AssocDef returnAssocDef = null;
                        while (parameters.next()) {
                            if (handler.isCanceled()) {
                                throw new OperationCanceledException("Schema refresh has been cancelled");
                            }
                            short paramOverloadingInstance;
                            try {
                                // OVERLOAD is not a standard getProcedureColumns column, so its
                                // absence is treated as 0, which matches every procedure.
                                paramOverloadingInstance = parameters.getShort("OVERLOAD");
                            } catch (SQLException e) {
                                // The driver does not provide the OVERLOAD column, so overloading
                                // is not supported for this procedure.
                                paramOverloadingInstance = 0;
                            }

                            // Continue processing only if overloading instance
                            // is not supported (returned by the getShort method) or if the procedure's overloaded instance matches that of the parameter
                            // This will ensure we iterate through all parameters for the particular overloaded procedure that
                            // we are currently dealing with.
                            if (paramOverloadingInstance == 0 || (overloadingInstance == paramOverloadingInstance)) {
                                // Standard getProcedureColumns columns: 4 is the column name, 5
                                // the column kind (In, InOut, Out, Return and so on), 6 the
                                // java.sql.Types code and 7 the driver's type name.
                                String parameterName = parameters.getString(4);
                                short parameterReturn = parameters.getShort(5);
                                int parameterDataType = parameters.getInt(6);
                                String parameterReturnTypeName = parameters.getString(7);
                                // The id comes from the raw type code and is replaced below only
                                // for REF CURSOR and STRUCT.
                                String id = DbConnectionSchemaSource.getSchemaType(parameterDataType);

                                // For Types.OTHER, the driver's type name refines the metatype.
                                // Blob and clob change only the type code handed to getMetaType,
                                // while REF CURSOR and STRUCT both take the RefCursor array id
                                // with their own negative codes.
                                if(parameterDataType == Types.OTHER && parameterReturnTypeName != null) {
                                    if(parameterReturnTypeName.equalsIgnoreCase("blob")) {
                                        parameterDataType = Types.BLOB;
                                    } else if(parameterReturnTypeName.equalsIgnoreCase("clob")) {
                                        parameterDataType = Types.CLOB;
                                    } else if(parameterReturnTypeName.equalsIgnoreCase("REF CURSOR")) {
                                        parameterDataType = -10;
                                        id = "RefCursor";
                                    } else if(parameterReturnTypeName.equalsIgnoreCase("STRUCT")) {
                                        parameterDataType = -9090;
                                        id = "RefCursor";
                                    }
                                }

                                AssocDef parameterDef = SchemaElementFactory.createAssocDef();
                                parameterDef.setName(parameterName);
                                parameterDef.setNameFixed(true);
                                parameterDef.setID(id);
                                parameterDef.setIDFixed(true);
                                // Example: for (IN a, OUT b, INOUT c), a gets group 0, b group 1
                                // and c group 2. The IN definition holds a and c (inCount 2), and
                                // the OUT definition holds b and a copy of c (outCount 2).
                                parameterDef.setGroup(totalParameters);
                                parameterDef.setMetaType(DbConnectionSchemaSource.getMetaType(parameterDataType));
                                parameterDef.setMinOccurs(1);
                                parameterDef.setMaxOccurs(1);

                                /*
                                 * The values of parameterReturn are the DatabaseMetaData procedureColumn constants.
                                 */
                                switch (parameterReturn) {
                                    case (DatabaseMetaData.procedureColumnIn):
                                        procedureInDefinition.addChild(parameterDef);
                                        inCount++;
                                        totalParameters++;
                                        break;
                                    case (DatabaseMetaData.procedureColumnInOut):
                                        procedureInDefinition.addChild(parameterDef);
                                        inCount++;
                                        // The OUT copy gets group -1 while the IN entry keeps the
                                        // positional group, so the parameter appears in both
                                        // directions.
                                        AssocDef copy = parameterDef.clone();
                                        copy.setGroup(-1);
                                        procedureOutDefinition.addChild(copy);
                                        outCount++;
                                        totalParameters++;
                                        break;
                                    // The return value is renamed __RETURN__, carries no position
                                    // and is remembered so the Postgres rule below can remove it
                                    // again.
                                    case (DatabaseMetaData.procedureColumnReturn):
                                        parameterDef.setGroup(-1);
                                        parameterDef.setName("__RETURN__");
                                        needsReturn = false;
                                        procedureOutDefinition.addChild(parameterDef);
                                        returnAssocDef = parameterDef;
                                        outCount++;
                                        break;
                                    case (DatabaseMetaData.procedureColumnOut):
                                        procedureOutDefinition.addChild(parameterDef);
                                        outCount++;
                                        totalParameters++;
                                        break;
                                    // Other column kinds, such as result columns or unknown ones,
                                    // add nothing to either definition.
                                    default:
                                }//switch
                            }//if
                        }

                        // Special case for Postgres and similar.
                        // Clearing out the return status if there are more than 1 out/inout parameters.

                        boolean treatLikeProcedure = isPostgres && outCount > 1;
                        // For Postgres with more than one output, for example a return plus two
                        // OUT parameters (outCount 3), the return entry is dropped, outCount falls
                        // to 2 and the procedure is recorded as procedureNoResult, both on the
                        // Procedure and in both metatypes.
                        if (treatLikeProcedure) {
                            if (returnAssocDef != null) {
                                procedureOutDefinition.removeChild(returnAssocDef);
                            }
                            needsReturn = false;
                            outCount -= 1;
                            procedureType = DatabaseMetaData.procedureNoResult;
                            procedure.setProcedureType(procedureType);
                        }

                        // Closed before the next procedure's columns are requested.
                        parameters.close();

                        /*
                         * Ensure that if the stored proc defines a function that return a result, we have a return object in the message.
                         */
                        if (needsReturn) {
                            // The synthetic return is a #String/VARCHAR placed at index 0 of the
                            // OUT definition, ahead of any OUT parameters, and it counts toward
                            // outCount.
                            AssocDef returnParameterDef = SchemaElementFactory.createAssocDef();
                            returnParameterDef.setName("__RETURN__");
                            returnParameterDef.setNameFixed(true);
                            returnParameterDef.setID("#String");
                            returnParameterDef.setIDFixed(true);
                            returnParameterDef.setGroup(-1);
                            returnParameterDef.setMetaType("VARCHAR");
                            returnParameterDef.setMinOccurs(1);
                            returnParameterDef.setMaxOccurs(1);
                            procedureOutDefinition.addChild(0, returnParameterDef);
                            outCount++;
                        }

                        // Input parameters
                        if (procedureCatalog == null) {
                            procedureCatalog = "";
                        }
                        if (procedureSchema == null) {
                            procedureSchema = "";
                        }

                        procedureInDefinition.setName(procedureName);
                        // Example: catalog "", schema "HR", name "GET_EMP" and overload 2 give the
                        // id "__HR__GET_EMP__IN__2". The overload suffix keeps overloaded
                        // procedures from clashing on ids.
                        procedureInDefinition.setID(procedureCatalog + "__" + procedureSchema + "__" + procedureName + "__" + "IN" + "__" + overloadingInstance);
                        procedureInDefinition.setNameFixed(true);
                        // The metatype records the procedure type through getMetaInfo, with the
                        // Postgres case forced to procedureNoResult.
                        procedureInDefinition.setMetaType(DbConnectionSchemaSource.getMetaInfo(treatLikeProcedure ? DatabaseMetaData.procedureNoResult : procedureType));
                        // Min and max children are both the IN count, so a request must supply
                        // exactly the declared inputs.
                        procedureInDefinition.setMinChild(inCount);
                        procedureInDefinition.setMaxChild(inCount);
                        definitions.addChild(procedureInDefinition);
                        Root procedureInRoot = SchemaElementFactory.createRoot(procedureInDefinition.getID());
                        procedureInRoot.setName(procedureInDefinition.getName());
                        // Roots are named after the procedure alone, so overloaded procedures
                        // produce several roots with the same name but different ids.
                        roots.forceAddChild(procedureInRoot);

                        // Output parameters
                        procedureOutDefinition.setName(procedureName);
                        // The OUT id follows the same pattern with "OUT" in place of "IN".
                        procedureOutDefinition.setID(procedureCatalog + "__" + procedureSchema + "__" + procedureName + "__" + "OUT" + "__" + overloadingInstance);
                        procedureOutDefinition.setNameFixed(true);
                        procedureOutDefinition.setMetaType(DbConnectionSchemaSource.getMetaInfo(treatLikeProcedure ? DatabaseMetaData.procedureNoResult : procedureType));
                        procedureOutDefinition.setMinChild(outCount);
                        // At least every declared output must be present, with no upper limit, so
                        // the optional ResultSet children can follow.
                        procedureOutDefinition.setMaxChild(-1);

                        // An optional, unbounded ResultSet child lets a response carry any number
                        // of returned result sets after the outputs, and its names may be empty.
                        AssocDef rowChild = SchemaElementFactory.createAssocDef();
                        rowChild.setID(RESULT_SET_SCHEMA_ID);
                        rowChild.setName(RESULT_SET_SCHEMA_ID);
                        rowChild.setNoEmptyNames(false);
                        rowChild.setMetaType(RESULT_SET_SCHEMA_ID);
                        rowChild.setGroup(-1);
                        rowChild.setMinOccurs(0);
                        rowChild.setIDFixed(true);
                        rowChild.setMaxOccurs(-1);
                        rowChild.setDefaultOccurs(0);
                        procedureOutDefinition.addChild(rowChild);

                        definitions.addChild(procedureOutDefinition);
                        Root procedureOutRoot = SchemaElementFactory.createRoot(procedureOutDefinition.getID());
                        procedureOutRoot.setName(procedureOutDefinition.getName());
                        roots.forceAddChild(procedureOutRoot);
                    }
                    procedures.close();

                } catch (SQLException sqlex) {
                    // Only the message is carried into the GHException.
                    throw new GHException(sqlex.getMessage());
                } finally {
                    if (conn != null) {
                        // Runs for SQL errors and cancellation too, so the pooled connection
                        // always goes back to the pool once it was obtained.
                        m_poolWithSchemaSupport.releaseConnection(conn);
                    }

                }
            }
            return schema;
        }
        throw new GHException("Invalid Database Connection.");
    }

    /**
     * Detects Postgres by exact comparison of the product name with
     * DbTableUtils.PRODUCT_NAME_POSTGRES. A metadata failure is logged and treated as not
     * Postgres.
     */
    private boolean X_isPostgres(Connection conn) {
        try {
            String vendor = conn.getMetaData().getDatabaseProductName();
            if (!vendor.equals(DbTableUtils.PRODUCT_NAME_POSTGRES)) {
                return false;
            }
        } catch (SQLException e) {
            LoggerFactory
                    .getLogger(DBConnectionSchemaBuilder.class.getName())
                    .log(Level.ERROR, e, "Failed to determine database vender during rebuild.");
            return false;
        }

        return true;
    }

    private void X_addCursorDefinitions(Schema schema) {
        // The Row message may hold any number of columns of any listed type. Every child is
        // optional and repeatable, and its metatype gives the matching SQL type name.
        Definition rowDefinition = SchemaElementFactory.createDefinition();
        rowDefinition.setID(CURSOR_ROW_SCHEMA_ID);
        rowDefinition.setName(CURSOR_ROW_SCHEMA_ID);
        rowDefinition.setMaxChild(-1);
        rowDefinition.setMinChild(0);
        rowDefinition.setMetaType("Message");
        rowDefinition.addChild(X_createAssocDef("#Boolean", "BIT"));
        rowDefinition.addChild(X_createAssocDef("#Byte", "TINYINT"));
        rowDefinition.addChild(X_createAssocDef("#Short", "SMALLINT"));
        rowDefinition.addChild(X_createAssocDef("#Integer", "INTEGER"));
        rowDefinition.addChild(X_createAssocDef("#Long", "BIGINT"));
        rowDefinition.addChild(X_createAssocDef("#Float", "DECIMAL"));
        rowDefinition.addChild(X_createAssocDef("#Double", "DOUBLE"));
        rowDefinition.addChild(X_createAssocDef("#String", "CHAR"));
        rowDefinition.addChild(X_createAssocDef("#Date", "DATE"));
        rowDefinition.addChild(X_createAssocDef("#Time", "TIME"));
        rowDefinition.addChild(X_createAssocDef("#Date-Time", "TIMESTAMP"));
        rowDefinition.addChild(X_createAssocDef("#ByteArray", "BINARY"));
        rowDefinition.addChild(X_createAssocDef("#Object", "OBJECT"));

        schema.getDefinitions().addChild(rowDefinition);

        // RefCursor and ResultSet are both arrays of Row; only the ResultSet's row element is left
        // unnamed and renamable below.
        SchemaUtils.addArrayDefinition(schema, "RefCursor", -1, 0, CURSOR_ROW_SCHEMA_ID);
        ArrayDefinition resultSet = SchemaUtils.addArrayDefinition(schema, RESULT_SET_SCHEMA_ID, -1, 0, CURSOR_ROW_SCHEMA_ID);

        resultSet.getChild(CURSOR_ROW_SCHEMA_ID).setNameFixed(false);
        resultSet.getChild(CURSOR_ROW_SCHEMA_ID).setName(null);

    }


    /**
     * Builds one optional, repeatable Row child with a fixed id. All children share group 0, so
     * they are not ordered by position.
     */
    private AssocDef X_createAssocDef(String id, String metaInfo) {
        AssocDef assocDef = SchemaElementFactory.createAssocDef();
        assocDef.setID(id);
        assocDef.setIDFixed(true);
        assocDef.setGroup(0);
        assocDef.setDefaultOccurs(0);
        assocDef.setMetaType(metaInfo);
        assocDef.setMinOccurs(0);
        assocDef.setMaxOccurs(-1);

        return assocDef;
    }


    /**
     * Adds the scalar types used by the stored procedure schemas.
     * @param scalars
     */
    private static void X_populateScalars(Scalars scalars) {
        // Each scalar's id and name are the same string; these are the ids used by the Row
        // children and the synthetic return.
        scalars.addChild(SchemaElementFactory.createScalar("#String", "#String"));
        scalars.addChild(SchemaElementFactory.createScalar("#Integer", "#Integer"));
        scalars.addChild(SchemaElementFactory.createScalar("#Date", "#Date"));
        scalars.addChild(SchemaElementFactory.createScalar("#Byte", "#Byte"));
        scalars.addChild(SchemaElementFactory.createScalar("#Short", "#Short"));
        scalars.addChild(SchemaElementFactory.createScalar("#Long", "#Long"));
        scalars.addChild(SchemaElementFactory.createScalar("#Float", "#Float"));
        scalars.addChild(SchemaElementFactory.createScalar("#Double", "#Double"));
        scalars.addChild(SchemaElementFactory.createScalar("#ByteArray", "#ByteArray"));
        scalars.addChild(SchemaElementFactory.createScalar("#Boolean", "#Boolean"));
        scalars.addChild(SchemaElementFactory.createScalar("#Date-Time", "#Date-Time"));
        scalars.addChild(SchemaElementFactory.createScalar("#Time", "#Time"));
        scalars.addChild(SchemaElementFactory.createScalar("#Binary", "#Binary"));
        scalars.addChild(SchemaElementFactory.createScalar("#Object", "#Object"));

    }

    /**
     * Each disabled filter leaves its pattern null for catalog and schema, which JDBC treats as
     * "do not narrow", and "%" for the procedure name. When the schema filter uses the connection
     * user, the user name becomes the schema pattern.
     */
    private ResultSet X_getStoredProcedures(Connection conn) throws SQLException {
        DbConnectionPoolParameters dbParams = m_poolWithSchemaSupport.getParameters();

        String cat = dbParams.isCatalogFilterEnabled() ? dbParams.getCatalogFilterPattern() : null;
        String schemaPattern = null;
        if (dbParams.isSchemaFilterEnabled()) {
            if (dbParams.isUseConnectionUserName()) {
                schemaPattern = dbParams.getUser();
            } else {
                schemaPattern = dbParams.getSchemaFilterPattern();
            }
        }
        String procedurePattern = dbParams.isProcedureFilterEnabled() ? dbParams.getProcedureFilterPattern() : WILDCARD_PROCEDURE;

        // Tags in a pattern are resolved against the tag data store before upper-casing, so a
        // pattern like "hr_%" is sent as "HR_%".
        cat = X_resolve(cat);
        schemaPattern = X_resolve(schemaPattern);
        procedurePattern = X_resolve(procedurePattern);

        cat = cat != null ? cat.toUpperCase() : cat;
        schemaPattern = schemaPattern != null ? schemaPattern.toUpperCase() : schemaPattern;
        procedurePattern = procedurePattern != null ? procedurePattern.toUpperCase() : procedurePattern;

        return conn.getMetaData().getProcedures(cat, schemaPattern, procedurePattern);
    }

    private static final String WILDCARD_PROCEDURE = "%";
    /**
     * Maps a product name, or a "product|lower-case driver name" key, to the column pattern passed
     * to getProcedureColumns; a null value means no column-name filter at all.
     */
    private static final Map<String, String> PROCEDURE_WILDCARDS = Collections.unmodifiableMap(new HashMap<String, String>() {{
        put("Microsoft SQL Server", null);
    }});

    /**
     * The combined product-and-driver key is tried first, then the product name alone, and "%" is
     * the fallback. For "Microsoft SQL Server" this returns null.
     */
    private String getWildCardProcedureColumn(Connection conn) throws SQLException {
        String databaseProductName = conn.getMetaData().getDatabaseProductName().trim();
        String productAndDriverName = databaseProductName + "|" + conn.getMetaData().getDriverName().toLowerCase().trim();
        return PROCEDURE_WILDCARDS.containsKey(productAndDriverName) ? PROCEDURE_WILDCARDS.get(productAndDriverName) : PROCEDURE_WILDCARDS.containsKey(databaseProductName) ? PROCEDURE_WILDCARDS.get(databaseProductName) : WILDCARD_PROCEDURE;
    }

    /**
     * Checks if the procName string contains a procedure overload instance value (i.e. the ; char.).
     *
     * @param name
     * @return just the procedure name from the name variable or the unmodified name variable.
     */
    private String X_trimProcedureName(String name) {

        // Example: "GET_EMP;1" becomes "GET_EMP"; a name without ';' is returned as it is.
        int semicolonIndex = name.indexOf(";");

        if (semicolonIndex != -1) {
            return name.substring(0, semicolonIndex);
        }

        return name;
    }

    /**
     * Counts duplicate instances of the procedure in the collection and returns the overloadingInstance count.
     * This count will occur if a procedure is identical to another in the collection.
     *
     * @param procs
     * @param newProc
     * @return the overloadingInstance count.
     */
    private short X_countInstancesOfProcedure(List<Procedure> procs, Procedure newProc) {

        // Starts at 1 and adds one for each equal entry, so a list with one matching procedure
        // yields 2. A null newProc yields 1.
        Iterator<Procedure> iterator = procs.iterator();
        short count = 1;

        if (newProc != null) {
            while (iterator.hasNext()) {
                Procedure fromList = iterator.next();
                if (fromList.equals(newProc)) {
                    count++;
                }
            }
        }

        return count;
    }

    /**
     * Expands tags in a filter pattern through the tag data store. A null result or any exception
     * leaves the input unchanged, and other results are turned into text with String.valueOf.
     */
    private String X_resolve(String data) {
        try {
            TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(m_tagDataStore);
            Object obj = replacer.processTaggedString(data);

            if (obj == null) {
                return data;
            }

            return String.valueOf(obj);
        } catch (Exception e) {
            // Ignore data must be value.
        }

        return data;
    }
}
