/*
 * Builds a fixed, in-memory catalog of script texts once, in the static initializer, and hands out
 * lookup views over it. Each script is an XML document held as a single Java String. The table is
 * nested: vault name first, then script file name. Keys ending in .RSD hold table and system-table
 * definitions, and keys ending in .RSB hold operation scripts. Callers get an instance from
 * forVault or getDefault, then fetch a script by name with getScript or hasScript, or list every
 * key with listScriptNames. Both name levels are matched by upper-casing the caller's text, so
 * lookups ignore case.
 */
package AldaNo;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Each instance is a read view over one vault's inner map. The constructor is private and the only
 * call to it is in forVault, so every instance comes from forVault or from getDefault, which
 * delegates to forVault. No method in the class adds to or removes from a map after the static
 * block has run.
 */
public class TableScriptCatalog {
    /**
     * Two-level table: the outer key is an upper-cased vault name and the inner map goes from an
     * upper-cased script file name to its XML text. Hashtable rejects null keys and null values
     * with a NullPointerException. Every put in the static block passes a literal key and a String
     * that has just been built, so neither is null. Class initialization finishes before any
     * static method of this class runs, so forVault and hasVault always see the table with all its
     * entries.
     */
    private static Hashtable<String, Hashtable<String, String>>  vaults = new Hashtable<String, Hashtable<String, String>>();
    
    static {
        
        // -- definition for VeevaVault -------------------
        Hashtable<String, String> vaultScripts = new Hashtable<String, String>();
        // The vault key is upper-cased at insertion so that forVault("VeevaVault") and
        // hasVault("veevavault") resolve to the same entry. vaultScripts is stored before it is
        // filled, so every later put on vaultScripts lands in this vault's entry.
        vaults.put("VeevaVault".toUpperCase(), vaultScripts);
        // Reused by every definition that is built with string concatenation; the
        // StringBuilder-based definitions use their own local builders instead. It is null only
        // until the first concatenated definition, Lifecycles, assigns it, and each put in the
        // block reads it right after it has been assigned.
        String scriptText = null;
        
        // -- definition for AuditHistory -------------------
        StringBuilder auditHistory = new StringBuilder();
        // Builds the AuditHistory definition. Its info element gives two endpoints: the main one
        // has a {documentid} placeholder, and the select-single one has {objectname} and
        // {objectrecordid}. DocumentId, ObjectName and ObjectRecordId are each flagged as a path
        // parameter and mirror, Id is the key, and StartDate and EndDate are declared as
        // filterable datetime inputs. No appended fragment ends in a newline, so the finished text
        // is one long line with only spaces and tab characters between elements.
        auditHistory.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">")
        .append("     <rsb:info title=\"AuditHistory\" other:repeatelement=\"/json/data\" other:endpoint=\"/objects/documents/{documentid}/audittrail\" other:selectsingleendpoint=\"/vobjects/{objectname}/{objectrecordid}/audittrail\" description=\"Retrieve complete audit history for a single document or for a single object record.\">")
        .append("         <!-- Column definitions -->")
        .append("         <attr   name=\"DocumentId\"                    xs:type=\"string\"                                                  other:ispathparameter=\"true\"     other:mirror=\"true\"     desc=\"Identifier of the document.\"                                                                                                                            />")
        .append("        <attr   name=\"ObjectName\"                    xs:type=\"string\"                                                  other:ispathparameter=\"true\"     other:mirror=\"true\"     desc=\"The object Name.\"                                                                                                                                       />")
        .append("         <attr   name=\"ObjectRecordId\"                xs:type=\"string\"                                                  other:ispathparameter=\"true\"     other:mirror=\"true\"     desc=\"Identifier of the object record.\"                                                                                                                       />")
        .append("        <attr   name=\"Id\"               key=\"true\"   xs:type=\"string\"                                                                                                           desc=\"Identifier of the audit record.\"                                                                                                                        />")
        .append("        <attr   name=\"Timestamp\"                     xs:type=\"datetime\"                                                                                                         desc=\"The time and date of the preformed action.\"                                                                                                             />")
        .append("        <attr   name=\"UserName\"                      xs:type=\"string\"      other:internalname=\"user_name\"                                                                       desc=\"The name of the user responsible for the preformed action.\"                                                                                             />")
        .append("        <attr   name=\"FullName\"                      xs:type=\"string\"      other:internalname=\"full_name\"                                                                       desc=\"The full name of the user responsible for the preformed action.\"                                                                                        />")
        .append("        <attr   name=\"Action\"                        xs:type=\"string\"                                                                                                           desc=\"The name of the action performed on the object record or on the document.\"                                                                              />")
        .append("        <attr   name=\"Item\"                          xs:type=\"string\"                                                                                                           desc=\"The type and name of the affected record or the number field value of the affected Document.\"                                                           />")
        .append("        <attr   name=\"FieldName\"                     xs:type=\"string\"      other:internalname=\"field_name\"                                                                      desc=\"The name of the affected field.\"                                                                                                                        />")
        .append("        <attr   name=\"OldValue\"                      xs:type=\"string\"      other:internalname=\"old_value\"                                                                       desc=\"The previous field value before the executed action.\"                                                                                                   />")
        .append("        <attr   name=\"NewValue\"                      xs:type=\"string\"      other:internalname=\"new_value\"                                                                       desc=\"The actual field value after the executed action.\"                                                                                                      />")
        .append("        <attr   name=\"ObjectLabel\"                   xs:type=\"string\"      other:internalname=\"object_label\"                                                                    desc=\"The label of the affected object.\"                                                                                                                      />")
        .append("        <attr   name=\"MigrationMode\"                 xs:type=\"bool\"        other:internalname=\"migration_mode\"                                                                  desc=\"Indicates that the object record was created using the X-VaultAPI-MigrationMode header with a specified state__v value.\"                                />")
        .append("        <attr   name=\"WorkflowName\"                  xs:type=\"string\"      other:internalname=\"workflow_name\"                                                                   desc=\"The name of the workflow that preformed the action.\"                                                                                                    />")
        .append("        <attr   name=\"TaskName\"                      xs:type=\"string\"      other:internalname=\"task_name\"                                                                       desc=\"The name of the preformed workflow task.\"                                                                                                               />")
        .append("        <attr   name=\"Verdict\"                       xs:type=\"string\"                                                                                                           desc=\"The verdict of the workflow task action.\"                                                                                                               />")
        .append("        <attr   name=\"Reason\"                        xs:type=\"string\"                                                                                                           desc=\"The reason of the workflow task action verdict.\"                                                                                                        />")
        .append("        <attr   name=\"Capacity\"                      xs:type=\"string\"                                                                                                           desc=\"The approval capacity of the workflow that preformed the action.\"                                                                                       />")
        .append("        <attr   name=\"SignatureMeaning\"              xs:type=\"string\"      other:internalname=\"signature_meaning\"                                                               desc=\"The reason a signature was required for any manifested signature.\"                                                                                      />")
        .append("        <attr   name=\"ViewLicense\"                   xs:type=\"string\"      other:internalname=\"view_license\"                                                                    desc=\"Returns a value of View-Based User only when the user is assigned that license type. Otherwise, returns an empty string.\"                               />")
        .append("        <attr   name=\"JobInstanceId\"                 xs:type=\"string\"      other:internalname=\"job_instance_id\"                                                                 desc=\"The Id of the Job Instance that preformed the action.\"                                                                                                  />")
        .append("        <attr   name=\"Version\"                       xs:type=\"string\"                                                                                                           desc=\"The version of the affected Document.\"                                                                                                                  />")
        .append("        <attr   name=\"DocumentUrl\"                   xs:type=\"string\"      other:internalname=\"document_url\"                                                                    desc=\"The URL of the affected Document.\"                                                                                                                      />")
        .append("        <attr   name=\"EventDescription\"              xs:type=\"string\"      other:internalname=\"event_description\"                                                               desc=\"Description of the action that occurred.\"                                                                                                               />")
        .append("\t   \t   <input   name=\"StartDate\"                     xs:type=\"datetime\"    other:internalname=\"start_date\"             other:filterable=\"true\"                                  desc=\"Specify a start date to retrieve audit history. This date cannot be more than 30 days ago. IIf not stated, defaults to the vault's creation date.\"      />")
        .append("\t   <input   name=\"EndDate\"                       xs:type=\"datetime\"    other:internalname=\"end_date\"               other:filterable=\"true\"                                  desc=\"Specify an end date to retrieve audit history. This date cannot be more than 30 days ago. If not stated, defaults to today's date.\"                     />")
        .append("\t</rsb:info>")
        .append("     <!-- Operation definitions -->")
        .append("     <rsb:script method=\"GET\">")
        .append("         <rsb:call op=\"veevavaultadoSelect\" out=\"toout\">")
        .append("             <rsb:push item=\"toout\"/>")
        .append("         </rsb:call>")
        .append("     </rsb:script>")
        .append(" </rsb:script>");
        // Stored as "AUDITHISTORY.RSD". getScript upper-cases its argument, so
        // getScript("AuditHistory.rsd") finds this entry. getScript("AuditHistory") does not,
        // because the extension is part of the key. toString copies the builder's current content
        // into a new String, and that String is what the map keeps.
        vaultScripts.put("AUDITHISTORY.RSD", auditHistory.toString());
        // Clears the builder once its text has been stored. The stored entry does not change
        // because it is a separate String. If these two steps were swapped, with setLength(0)
        // before toString, the map would hold an empty string for this key.
        auditHistory.setLength(0);
        // After this line the builder is unreachable. Any later use of auditHistory in the block
        // would throw a NullPointerException, so each definition below declares its own builder.
        auditHistory = null;
        
        // -- definition for DocumentRelationships -------------------
        StringBuilder documentRelationships = new StringBuilder();
        // Builds the DocumentRelationships definition. The endpoint has three placeholders,
        // {sourcedocumentid}, {majorVersion} and {minorVersion}. The attributes SourceDocumentId,
        // MajorVersion and MinorVersion are each flagged isPathParameter and required, and
        // SourceDocumentId also carries the internal name source_doc_id__v. Id is the only key
        // column. Id, SourceDocumentId, TargetDocumentId, CreatedBy and both version columns are
        // typed integer rather than string.
        documentRelationships.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">")
        .append("     <rsb:info title=\"DocumentRelationships\" other:repeatelement=\"/json/relationships/relationship\" other:endpoint=\"/objects/documents/{sourcedocumentid}/versions/{majorVersion}/{minorVersion}/relationships\" description=\"Returns all relationships per each document.\">")
        .append("         <!-- Column definitions -->")
        .append("         <attr   name=\"Id\"                 xs:type=\"integer\"    key=\"true\"   desc=\"The Id of the relationship.\"                                                                                                                                               />")
        .append("         <attr   name=\"SourceDocumentId\"   xs:type=\"integer\"                 desc=\"Identifier of the source document.\"                     other:internalname=\"source_doc_id__v\"       other:isPathParameter=\"true\"   required=\"true\"                         />")
        .append("         <attr   name=\"TargetDocumentId\"   xs:type=\"integer\"                 desc=\"Identifier of the target document.\"                     other:internalname=\"target_doc_id__v\"                                                                              />")
        .append("         <attr   name=\"Type\"               xs:type=\"string\"                  desc=\"Type of the relationship.\"                              other:internalname=\"relationship_type__v\"                                                                          />")
        .append("         <attr   name=\"CreatedDate\"        xs:type=\"datetime\"                desc=\"The datetime of when the relationship was created.\"     other:internalname=\"created_date__v\"                                                                               />")
        .append("         <attr   name=\"CreatedBy\"          xs:type=\"integer\"                 desc=\"Identifier of the user who created the relationship.\"   other:internalname=\"created_by__v\"                                                                                 />")
        .append("         <attr   name=\"MajorVersion\"       xs:type=\"integer\"                 desc=\"Major version of the source document.\"                                                              other:isPathParameter=\"true\"   required=\"true\"   other:mirror=\"true\"   />")
        .append("         <attr   name=\"MinorVersion\"       xs:type=\"integer\"                 desc=\"Minor version of the source document.\"                                                              other:isPathParameter=\"true\"   required=\"true\"   other:mirror=\"true\"   />")
        .append("     </rsb:info>")
        .append("     <!-- Operation definitions -->")
        .append("     <rsb:script method=\"GET\">")
        .append("         <rsb:call op=\"veevavaultadoSelect\" out=\"toout\">")
        .append("             <rsb:push item=\"toout\" />")
        .append("         </rsb:call>")
        .append("     </rsb:script>")
        .append(" </rsb:script>");
        // Stored as "DOCUMENTRELATIONSHIPS.RSD", so getScript("documentrelationships.rsd") and
        // getScript("DocumentRelationships.RSD") both return this text.
        vaultScripts.put("DOCUMENTRELATIONSHIPS.RSD", documentRelationships.toString());
        // Empties the builder only after toString has produced the stored copy, as with the
        // AuditHistory definition above.
        documentRelationships.setLength(0);
        // Releases the local builder reference; this definition's text now lives only in the inner
        // map.
        documentRelationships = null;
        
        // -- definition for DocumentRoles -------------------
        StringBuilder documentRoles = new StringBuilder();
        // Builds the DocumentRoles definition, with a main endpoint on {documentid} and a
        // select-single endpoint that adds {name}. DocumentId and Name are both marked key="true"
        // and are both path parameters, so a row is identified by the pair. Only DocumentId is
        // also mirrored. The six user and group columns are plain strings whose descriptions say
        // they hold comma-separated ids.
        documentRoles.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">")
        .append("     <rsb:info title=\"DocumentRoles\" other:repeatelement=\"/json/documentRoles\" other:endpoint=\"/objects/documents/{documentid}/roles\" other:selectsingleendpoint=\"/objects/documents/{documentid}/roles/{name}\" description=\"Manually retrieve assigned roles on a document and the users and groups assigned to them.\">")
        .append("         <!-- Column definitions -->")
        .append("         <attr   name=\"DocumentId\"        xs:type=\"string\"   key=\"true\"   other:mirror=\"true\"   other:ispathparameter=\"true\"   desc=\"Identifier of the document.\"          />")
        .append("         <attr   name=\"Name\"              xs:type=\"string\"   key=\"true\"                         other:ispathparameter=\"true\"   desc=\"Name of the role.\"                    />")
        .append("         <attr   name=\"Label\"             xs:type=\"string\"                                                                     desc=\"Label of the role.\"                   />")
        .append("         <attr   name=\"AssignedUsers\"     xs:type=\"string\"                                                                     desc=\"Comma-separated list of user Ids.\"    />")
        .append("         <attr   name=\"AssignedGroups\"    xs:type=\"string\"                                                                     desc=\"Comma-separated list of group Ids.\"   />")
        .append("         <attr   name=\"AvailableUsers\"    xs:type=\"string\"                                                                     desc=\"Comma-separated list of user Ids.\"    />")
        .append("         <attr   name=\"AvailableGroups\"   xs:type=\"string\"                                                                     desc=\"Comma-separated list of group Ids.\"   />")
        .append("         <attr   name=\"DefaultUsers\"      xs:type=\"string\"                                                                     desc=\"Comma-separated list of user Ids.\"    />")
        .append("         <attr   name=\"DefaultGroups\"     xs:type=\"string\"                                                                     desc=\"Comma-separated list of group Ids.\"   />")
        .append("     </rsb:info>")
        .append("     <!-- Operation definitions -->")
        .append("     <rsb:script method=\"GET\">")
        .append("         <rsb:call op=\"veevavaultadoSelect\" out=\"toout\">")
        .append("             <rsb:push item=\"toout\" />")
        .append("         </rsb:call>")
        .append("     </rsb:script>")
        .append(" </rsb:script>");
        // Stored as "DOCUMENTROLES.RSD". Being a separate key from "DOCUMENTRELATIONSHIPS.RSD", it
        // adds one more name to what listScriptNames returns instead of replacing an entry.
        vaultScripts.put("DOCUMENTROLES.RSD", documentRoles.toString());
        // The builder is cleared after the copy was stored, so this entry keeps its full text.
        documentRoles.setLength(0);
        // Drops the last local reference to this builder.
        documentRoles = null;
        
        // -- definition for DocumentUserActions -------------------
        StringBuilder documentUserActions = new StringBuilder();
        // Builds the DocumentUserActions definition. Its repeat element is
        // /json/lifecycle_actions__v and its endpoint has {documentid}, {majorVersion} and
        // {minorVersion} placeholders. The three matching attributes, DocumentId, MajorVersion and
        // MinorVersion, are path parameters, mirrored and required. No attribute in this
        // definition is marked as a key. Name, Label, ActionType, Lifecycle and State each carry
        // an internal name ending in __v.
        documentUserActions.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">")
        .append("     <rsb:info title=\"DocumentUserActions\" other:repeatelement=\"/json/lifecycle_actions__v\" other:endpoint=\"/objects/documents/{documentid}/versions/{majorVersion}/{minorVersion}/lifecycle_actions\" description=\"Retrieve all available user actions on specific versions of multiple documents or binders.\">")
        .append("         <!-- Column definitions -->")
        .append("         <attr   name=\"DocumentId\"     xs:type=\"string\"    other:isPathParameter=\"true\"   other:mirror=\"true\"   required=\"true\"   desc=\"Name of the action.\"                                                                       />")
        .append("         <attr   name=\"Name\"           xs:type=\"string\"                                                                           desc=\"Name of the action.\"                       other:internalname=\"name__v\"                    />")
        .append("         <attr   name=\"Label\"          xs:type=\"string\"                                                                           desc=\"Label of the action.\"                      other:internalname=\"label__v\"                   />")
        .append("         <attr   name=\"ActionType\"     xs:type=\"string\"                                                                           desc=\"Type of the action.\"                       other:internalname=\"lifecycle_action_type__v\"   />")
        .append("         <attr   name=\"Lifecycle\"      xs:type=\"string\"                                                                           desc=\"Name of the lifecycle.\"                    other:internalname=\"lifecycle__v\"               />")
        .append("         <attr   name=\"State\"          xs:type=\"string\"                                                                           desc=\"State before the action is initialized.\"   other:internalname=\"state__v\"                   />")
        .append("         <attr   name=\"MajorVersion\"   xs:type=\"integer\"   other:isPathParameter=\"true\"   other:mirror=\"true\"   required=\"true\"   desc=\"Major version of the source document.\"                                                     />")
        .append("         <attr   name=\"MinorVersion\"   xs:type=\"integer\"   other:isPathParameter=\"true\"   other:mirror=\"true\"   required=\"true\"   desc=\"Minor version of the source document.\"                                                     />")
        .append("     </rsb:info>")
        .append("     <!-- Operation definitions -->")
        .append("     <rsb:script method=\"GET\">")
        .append("         <rsb:call op=\"veevavaultadoSelect\" out=\"toout\">")
        .append("             <rsb:push item=\"toout\" />")
        .append("         </rsb:call>")
        .append("     </rsb:script>")
        .append(" </rsb:script>");
        // Stored as "DOCUMENTUSERACTIONS.RSD", the fourth and last builder-based entry before the
        // block switches to concatenated strings for Lifecycles.
        vaultScripts.put("DOCUMENTUSERACTIONS.RSD", documentUserActions.toString());
        // Same order as above: toString first, then clear. The reverse order would store an empty
        // script under this key.
        documentUserActions.setLength(0);
        // The builder becomes unreachable here; later definitions do not touch this name.
        documentUserActions = null;
        
        
        // -- definition for Lifecycles -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "     <rsb:info title=\"Lifecycles\" other:repeatelement=\"/json/data\" other:endpoint=\"/configuration/role_assignment_rule\" description=\"Retrieve brief details for the available lifecycles.\">" + 
        "         <!-- Column definitions -->" + 
        "         <attr   name=\"Lifecycle\"              xs:type=\"string\"   other:filterable=\"true\"   other:internalname=\"lifecycle__v\"                desc=\"Name of the lifecycle.\"                                         />" + 
        "         <attr   name=\"Role\"                   xs:type=\"string\"   other:filterable=\"true\"   other:internalname=\"role__v\"                     desc=\"Role of the user that can use the lifecycle.\"                   />" + 
        "         <attr   name=\"AllowedUsers\"           xs:type=\"string\"                             other:internalname=\"allowed_users__v\"            desc=\"Comma-separated list of names of the allowed users.\"            />" + 
        "         <attr   name=\"AllowedGroups\"          xs:type=\"string\"                             other:internalname=\"allowed_groups__v\"           desc=\"Comma-separated list of names of the allowed groups.\"           />" + 
        "         <attr   name=\"AllowedDefaultUsers\"    xs:type=\"string\"                             other:internalname=\"allowed_default_users__v\"    desc=\"Comma-separated list of names of the default allowed users.\"    />" + 
        "         <attr   name=\"AllowedDefaultGroups\"   xs:type=\"string\"                             other:internalname=\"allowed_default_groups__v\"   desc=\"Comma-separated list of names of the default allowed groups.\"   />" + 
        "     </rsb:info>" + 
        "     <!-- Operation definitions -->" + 
        "     <rsb:script method=\"GET\">" + 
        "         <rsb:call op=\"veevavaultadoSelect\" out=\"toout\">" + 
        "             <rsb:push item=\"toout\" />" + 
        "         </rsb:call>" + 
        "     </rsb:script>" + 
        " </rsb:script>";
        // put stores the current String, so the next assignment to scriptText does not overwrite
        // this entry.
        vaultScripts.put("LIFECYCLES.RSD", scriptText);
        
        // -- definition for ObjectRelationships -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "    <rsb:info title=\"ObjectRelationships\" other:repeatelement=\"/json/object/relationships\" other:endpoint=\"/metadata/vobjects/{objectName}\" description=\"Returns all relationships per each object. An ObjectName is required to query this view.\">" + 
        "        <!-- Column definitions -->" + 
        "        <attr name=\"RelationshipName\"           xs:type=\"string\"    desc=\"Name of the relationship.\"                    other:internalname=\"relationship_name\" />" + 
        "        <attr name=\"RelationshipLabel\"          xs:type=\"string\"    desc=\"Label of the relationship.\"                   other:internalname=\"relationship_label\" />" + 
        "        <attr name=\"RelationshipType\"           xs:type=\"string\"    desc=\"Type of the relationship.\"                    other:internalname=\"relationship_type\" />" + 
        "        <attr name=\"Field\"                      xs:type=\"string\"    desc=\"Type of the relationship.\"                    other:internalname=\"field\" />" + 
        "        <attr name=\"RelatedObjectName\"     \txs:type=\"string\"    desc=\"Name of the object in the relationship.\"      other:internalname=\"object/name\" />" + 
        "           <attr name=\"RelatedObjectLabel\"    \txs:type=\"string\"    desc=\"Label of the object in the relationship.\"     other:internalname=\"object/label\" />" + 
        "               <attr name=\"ObjectName\"                 xs:type=\"string\"    desc=\"Name of the object.\"                          other:isPathParameter=\"true\"        required=\"true\"     other:mirror=\"true\" />" + 
        "    </rsb:info>" + 
        "    <!-- Operation definitions -->" + 
        "    <rsb:script method=\"GET\">" + 
        "        <rsb:call op=\"veevavaultadoSelect\" out=\"toout\">" + 
        "            <rsb:push item=\"toout\" />" + 
        "        </rsb:call>" + 
        "    </rsb:script>" + 
        "</rsb:script>";
        // Stored under the upper-case key; scriptText is then free for the next definition.
        vaultScripts.put("OBJECTRELATIONSHIPS.RSD", scriptText);
        
        // -- definition for ObjectRoles -------------------
        StringBuilder objectRoles = new StringBuilder();
        // Builds the ObjectRoles definition, whose endpoint has {objectname} and {recordid}
        // placeholders. RecordId and ObjectName are both key, mirrored, path-parameter and
        // required attributes, so both values are needed to identify a row. Of the remaining
        // columns, only AssignmentType declares an internal name, assignment_type. Users and
        // Groups are described as comma-separated lists of ids.
        objectRoles.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">")
        .append("     <rsb:info title=\"ObjectRoles\" other:repeatelement=\"/json/data\" other:endpoint=\"/vobjects/{objectname}/{recordid}/roles\" description=\" Manually retrieve assigned roles on an object record and the users and groups assigned to them.\">")
        .append("         <!-- Column definitions -->")
        .append("         <attr   name=\"RecordId\"         xs:type=\"string\"   key=\"true\"   other:mirror=\"true\"   other:isPathParameter=\"true\"   required=\"true\"   desc=\"Name of the role.\"                                                           />")
        .append("         <attr   name=\"ObjectName\"       xs:type=\"string\"   key=\"true\"   other:mirror=\"true\"   other:isPathParameter=\"true\"   required=\"true\"   desc=\"Name of the role.\"                                                           />")
        .append("         <attr   name=\"Name\"             xs:type=\"string\"                                                                                       desc=\"Name of the role.\"                                                           />")
        .append("         <attr   name=\"Users\"            xs:type=\"string\"                                                                                       desc=\"Comma-separated list of user Ids.\"                                           />")
        .append("         <attr   name=\"Groups\"           xs:type=\"string\"                                                                                       desc=\"Comma-separated list of group Ids.\"                                          />")
        .append("         <attr   name=\"AssignmentType\"   xs:type=\"string\"                                                                                       desc=\"Type of the assignment.\"              other:internalname=\"assignment_type\"   />")
        .append("     </rsb:info>")
        .append("     <!-- Operation definitions -->")
        .append("     <rsb:script method=\"GET\">")
        .append("         <rsb:call op=\"veevavaultadoSelect\" out=\"toout\">")
        .append("             <rsb:push item=\"toout\" />")
        .append("         </rsb:call>")
        .append("     </rsb:script>")
        .append(" </rsb:script>");
        // Stored as "OBJECTROLES.RSD". It sits between the two concatenated entries
        // "OBJECTRELATIONSHIPS.RSD" and "OBJECTTYPES.RSD", each under its own key.
        vaultScripts.put("OBJECTROLES.RSD", objectRoles.toString());
        // The stored String is independent of the builder, so clearing the builder here leaves the
        // entry intact.
        objectRoles.setLength(0);
        // Local reference dropped; the definition below goes back to using scriptText.
        objectRoles = null;
        
        // -- definition for ObjectTypes -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "     <rsb:info title=\"ObjectTypes\" other:repeatelement=\"/json/data\" other:endpoint=\"/configuration/Objecttype\" description=\"Returns brief details of all types an object can be.\">" + 
        "         <!-- Column definitions -->" + 
        "         <attr   name=\"Name\"     xs:type=\"string\"    desc=\"The Id of the relationship.\"          />" + 
        "         <attr   name=\"Object\"   xs:type=\"string\"    desc=\"Identifier of the source document.\"   />" + 
        "         <attr   name=\"Label\"    xs:type=\"string\"    desc=\"Identifier of the target document.\"   />" + 
        "         <attr   name=\"Active\"   xs:type=\"boolean\"   desc=\"Type of the relationship.\"            />" + 
        "     </rsb:info>" + 
        "     <!-- Operation definitions -->" + 
        "     <rsb:script method=\"GET\">" + 
        "         <rsb:call op=\"veevavaultadoSelect\" out=\"toout\">" + 
        "             <rsb:push item=\"toout\" />" + 
        "         </rsb:call>" + 
        "     </rsb:script>" + 
        " </rsb:script>";
        // Stores the ObjectTypes definition, whose endpoint has no placeholder. None of its four
        // columns, Name, Object, Label and Active, is a path parameter, key, filterable field or
        // internal-name mapping. Active is typed boolean and the other three are strings.
        vaultScripts.put("OBJECTTYPES.RSD", scriptText);
        
        // -- definition for ObjectWorkflows -------------------
        StringBuilder objectWorkflows = new StringBuilder();
        // Builds the ObjectWorkflows definition, whose endpoint has no placeholder. Here the
        // identifying values RecordId, ObjectName and UserId are not flagged as path parameters;
        // each is marked filterable and required instead, and only UserId is mirrored. Id is the
        // key. The three date columns are datetime values mapped to __v internal names, and UserId
        // maps to the internal name participant.
        objectWorkflows.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">")
        .append("     <rsb:info title=\"ObjectWorkflows\" other:repeatelement=\"/json/data\" other:endpoint=\"/objects/objectworkflows\" description=\"Retrieve the workflows of an object or the workflows of an user.\">")
        .append("         <!-- Column definitions -->")
        .append("         <attr   name=\"Id\"              xs:type=\"string\"     key=\"true\"   desc=\"Identifier of the workflow.\"                                                                                                                                                />")
        .append("         <attr   name=\"Label\"           xs:type=\"string\"                  desc=\"Label of the workflow.\"                                          other:internalname=\"label__v\"                                                                              />")
        .append("         <attr   name=\"Status\"          xs:type=\"string\"                  desc=\"Status of the workflow.\"                                         other:internalname=\"status__v\"           other:filterable=\"true\"                                           />")
        .append("         <attr   name=\"Initiator\"       xs:type=\"string\"                  desc=\"Identifier of the user who initiated the workflow.\"              other:internalname=\"initiator__v\"                                                                          />")
        .append("         <attr   name=\"StartedDate\"     xs:type=\"datetime\"                desc=\"Datetime when the workflow started.\"                             other:internalname=\"started_date__v\"                                                                       />")
        .append("         <attr   name=\"DueDate\"         xs:type=\"datetime\"                desc=\"Datetime when the workflow is due.\"                              other:internalname=\"due_date__v\"                                                                           />")
        .append("         <attr   name=\"CompletedDate\"   xs:type=\"datetime\"                desc=\"Datetime when the workflow was completed.\"                       other:internalname=\"completed_date__v\"                                                                     />")
        .append("         <attr   name=\"RecordId\"        xs:type=\"string\"                  desc=\"Identifier of the record of the object.\"                         other:internalname=\"record_id__v\"        other:filterable=\"true\"   required=\"true\"                         />")
        .append("         <attr   name=\"ObjectName\"      xs:type=\"string\"                  desc=\"Name of the object. Required if UserId not specified.\"           other:internalname=\"object__v\"           other:filterable=\"true\"   required=\"true\"                         />")
        .append("         <attr   name=\"UserId\"          xs:type=\"string\"                  desc=\"Identifier of the user. Required if ObjectName not specified.\"   other:internalname=\"participant\"         other:filterable=\"true\"   required=\"true\"   other:mirror=\"true\"   />")
        .append("     </rsb:info>")
        .append("     <!-- Operation definitions -->")
        .append("     <rsb:script method=\"GET\">")
        .append("         <rsb:call op=\"veevavaultadoSelect\" out=\"toout\">")
        .append("             <rsb:push item=\"toout\" />")
        .append("         </rsb:call>")
        .append("     </rsb:script>")
        .append(" </rsb:script>");
        // Stored as "OBJECTWORKFLOWS.RSD". getScript("ObjectWorkflows.rsd") reaches it, while
        // "ObjectWorkflowTasks.rsd" reaches the separate entry built below.
        vaultScripts.put("OBJECTWORKFLOWS.RSD", objectWorkflows.toString());
        // Cleared after its text was copied into the map, keeping the same order as the other
        // builder-based definitions.
        objectWorkflows.setLength(0);
        // The builder reference is released; only the stored String remains.
        objectWorkflows = null;
        
        // -- definition for ObjectWorkflowTasks -------------------
        StringBuilder objectWorkflowTasks = new StringBuilder();
        // Builds the ObjectWorkflowTasks definition, which has the same shape as ObjectWorkflows
        // but a tasks endpoint. RecordId, ObjectName and AssigneeId are filterable and required,
        // and AssigneeId maps to assignee__v. WorkflowId maps to workflow__v and links each task
        // row to a workflow id. Id is the only key column, and none of the attributes is mirrored.
        objectWorkflowTasks.append("<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">")
        .append("     <rsb:info title=\"ObjectWorkflowTasks\" other:repeatelement=\"/json/data\" other:endpoint=\"/objects/objectworkflows/tasks\" description=\"Retrieve the workflows of an object or the workflows of an user.\">")
        .append("         <!-- Column definitions -->")
        .append("         <attr   name=\"Id\"             xs:type=\"string\"     key=\"true\"   desc=\"Identifier of the workflow task.\"                                                                                                                    />")
        .append("         <attr   name=\"WorkflowId\"     xs:type=\"string\"                  desc=\"Identifier of the workflow the task is in.\"                      other:internalname=\"workflow__v\"                                                    />")
        .append("         <attr   name=\"Label\"          xs:type=\"string\"                  desc=\"Label of the workflow task.\"                                     other:internalname=\"label__v\"                                                       />")
        .append("         <attr   name=\"Status\"         xs:type=\"string\"                  desc=\"Status of the workflow task.\"                                    other:internalname=\"status__v\"          other:filterable=\"true\"                     />")
        .append("         <attr   name=\"Instructions\"   xs:type=\"string\"                  desc=\"Instructions to follow.\"                                         other:internalname=\"instructions__v\"                                                />")
        .append("         <attr   name=\"CreatedDate\"    xs:type=\"datetime\"                desc=\"Datetime when the task was created.\"                             other:internalname=\"created_date__v\"                                                />")
        .append("         <attr   name=\"DueDate\"        xs:type=\"datetime\"                desc=\"Datetime when the task is due.\"                                  other:internalname=\"due_date__v\"                                                    />")
        .append("         <attr   name=\"AssignedDate\"   xs:type=\"datetime\"                desc=\"Datetime when the task was assigned.\"                            other:internalname=\"assigned_date__v\"                                               />")
        .append("         <attr   name=\"RecordId\"       xs:type=\"string\"                  desc=\"Identifier of the record of the object.\"                         other:internalname=\"record_id__v\"       other:filterable=\"true\"   required=\"true\"   />")
        .append("         <attr   name=\"ObjectName\"     xs:type=\"string\"                  desc=\"Name of the object. Required if UserId not specified.\"           other:internalname=\"object__v\"          other:filterable=\"true\"   required=\"true\"   />")
        .append("         <attr   name=\"AssigneeId\"     xs:type=\"string\"                  desc=\"Identifier of the user. Required if ObjectName not specified.\"   other:internalname=\"assignee__v\"        other:filterable=\"true\"   required=\"true\"   />")
        .append("     </rsb:info>")
        .append("     <!-- Operation definitions -->")
        .append("     <rsb:script method=\"GET\">")
        .append("         <rsb:call op=\"veevavaultadoSelect\" out=\"toout\">")
        .append("             <rsb:push item=\"toout\" />")
        .append("         </rsb:call>")
        .append("     </rsb:script>")
        .append(" </rsb:script>");
        // Stored as "OBJECTWORKFLOWTASKS.RSD". This is the last builder-based definition in the
        // block; every entry after it is built from scriptText.
        vaultScripts.put("OBJECTWORKFLOWTASKS.RSD", objectWorkflowTasks.toString());
        // Empties the builder after the copy was stored; the map's String keeps the full text.
        objectWorkflowTasks.setLength(0);
        // Last builder reference released; from here on each definition is a single concatenated
        // String.
        objectWorkflowTasks = null;
        
        // -- definition for Sys_Connect -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "     <rsb:info title=\"Sys_Connect\" description=\"This is a system table that allows you to test a connection.\">" + 
        "     </rsb:info>" + 
        "     <rsb:call op=\"veevavaultadoTestConnection\" out=\"toout\">" + 
        "         <rsb:push item=\"toout\" />" + 
        "     </rsb:call>" + 
        " </rsb:script>";
        // Stores the Sys_Connect definition. Its info element declares no attributes or inputs.
        // Unlike the table definitions above, its call is not wrapped in a GET method block; the
        // test-connection call and its push sit directly under the root element.
        vaultScripts.put("SYS_CONNECT.RSD", scriptText);
        
        // -- definition for Sys_Data -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "     <rsb:info title=\"Sys_Data\" description=\"This is a system table that provides data from the specified VeevaVault List. Normally you do not use this table directly. It is used when you access data from custom lists.\">" + 
        "         <input  name=\"*\"       desc=\"Input varies depending on the table.\"                     />" + 
        "         <input  name=\"Table\"   desc=\"The name of the table.\"                 required=\"true\"   />" + 
        "     </rsb:info>" + 
        "     <rsb:script method=\"GET\">" + 
        "         <rsb:push op=\"veevavaultadoSelect\" input=\"_input\" />" + 
        "     </rsb:script>" + 
        "     <rsb:script method=\"GETDELETED\">" + 
        "         <rsb:push op=\"veevavaultadoGetDeleted\" input=\"_input\" />" + 
        "     </rsb:script>" + 
        " </rsb:script>";
        // Stores the Sys_Data definition. It declares a wildcard input "*" and a required Table
        // input, and has two method blocks. GET pushes the select operation and GETDELETED pushes
        // the get-deleted operation, both with input="_input" and without a separate call/out
        // step.
        vaultScripts.put("SYS_DATA.RSD", scriptText);
        
        // -- definition for Sys_Indexes -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "  <rsb:info title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of the table.\">" + 
        "    <attr name=\"IndexName\"                    desc=\"The name of the index.\" />" + 
        "    <attr name=\"ColumnName\"                   desc=\"The name of the column.\" />" + 
        "    <attr name=\"CatalogName\"                  desc=\"The name of the catalog.\" />" + 
        "    <attr name=\"SchemaName\"                   desc=\"The name of the schema.\" />" + 
        "    <attr name=\"TableName\"                    desc=\"The name of the table.\" />" + 
        "    <attr name=\"IsUnique\"   xs:type=\"boolean\" desc=\"Indicates whether the index value is unique.\"/>" + 
        "    <attr name=\"IsPrimary\"  xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\"  />" + 
        "    <attr name=\"Type\"                         desc=\"The type of the column.\" />" + 
        "    <attr name=\"SortOrder\"                    desc=\"The order used in the collation of the index.\" />" + 
        "        <input name=\"TableName\" desc=\"The name of the table to list indexes for.\" />" + 
        "  </rsb:info>" + 
        "  <rsb:push op=\"coreListIndexes\" />" + 
        "</rsb:script>";
        // Stores the Sys_Indexes definition. It pushes coreListIndexes directly rather than one of
        // the select operations used by the table definitions. Only IsUnique and IsPrimary declare
        // a type (boolean); the other attributes have no xs:type. TableName appears both as an
        // output attribute and as an input.
        vaultScripts.put("SYS_INDEXES.RSD", scriptText);
        
        // -- definition for sys_tablecolumns -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "     <rsb:info title=\"sys_tablecolumns\" description=\"This is a system table that lists the metadata of the table columns.\">" + 
        "         <attr   name=\"ColumnName\"       desc=\"The name of the column.\"                                       />" + 
        "         <attr   name=\"IsKey\"            desc=\"Whether or not the column is a key.\"       xs:type=\"boolean\"   />" + 
        "         <attr   name=\"SystemDataType\"   desc=\"The data type of the column.\"                                  />" + 
        "         <attr   name=\"IsReadOnly\"       desc=\"Whether or not the column is read-only.\"   xs:type=\"boolean\"   />" + 
        "         <attr   name=\"Description\"      desc=\"The description of the column.\"                                />" + 
        "         <input  name=\"TableName\"        desc=\"The name of the table to describe.\"                            />" + 
        "     </rsb:info>" + 
        "     <rsb:call op=\"veevavaultadoSysTableColumns\" out=\"toout\">" + 
        "         <rsb:push item=\"toout\" />" + 
        "     </rsb:call>" + 
        " </rsb:script>";
        // Stores the sys_tablecolumns definition. Its title is lower-case but its key is
        // upper-case, so any casing passed to getScript still reaches it. It declares five
        // attributes, two of them boolean, and a TableName input, and routes through the
        // SysTableColumns call with out="toout".
        vaultScripts.put("SYS_TABLECOLUMNS.RSD", scriptText);
        
        // -- definition for sys_tables -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "     <rsb:info title=\"sys_tables\" description=\"This lists the available tables.\">" + 
        "         <attr   name=\"Id\"                                            />" + 
        "         <attr   name=\"SchemaName\"                                    />" + 
        "         <attr   name=\"CatalogName\"                                   />" + 
        "         <attr   name=\"TableType#\"                                    />" + 
        "         <attr   name=\"TableName\"     desc=\"The name of the table.\"   />" + 
        "     </rsb:info>" + 
        "     <rsb:call op=\"veevavaultadoSysViews\" in=\"_input\">" + 
        "         <rsb:push />" + 
        "     </rsb:call>" + 
        " </rsb:script>";
        // Stores the sys_tables definition. Its call passes in="_input" and ends with a bare push,
        // unlike the out="toout" pattern above. The attribute name TableType# is stored exactly as
        // written, with its trailing symbol.
        vaultScripts.put("SYS_TABLES.RSD", scriptText);
        
        // -- definition for CreateDocument -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "   <rsb:info title=\"CreateDocument\" description=\"Create a single document.\">" + 
        "     <input   name=\"File\"              desc=\"Optional. The filepath of the source document. For example, C:/Users/Public/Desktop/document.docx . The maximum allowed file size is 4GB.\"                              />" + 
        "     <input   name=\"Content\"           desc=\"Optional. Alternative to File. The content of the source document as an InputStream object.\"                                                       streaminput=\"true\"   />" + 
        "     <input   name=\"FileName\"          desc=\"The file name including extension to be used for File or Content input. FileName is optional for File input, and required for Content input.\"                           />" + 
        "     <input   name=\"*\"                 desc=\"In the stored procedure's parameters, add the API name of any field values that are required to create a document.\"                                                     />" + 
        "     <output  name=\"ResponseStatus\"    desc=\"Whether the document was created successfully.\"                                                                                                                         />" + 
        "     <output  name=\"ResponseMessage\"   desc=\"The message of the response.\"                                                                                                                                           />" + 
        "     <output  name=\"Id\"                desc=\"The Id of the document.\"                                                                                                                                                />" + 
        "   </rsb:info>" + 
        "   <rsb:set attr=\"operationName\" value=\"CreateDocument\" />" + 
        "   <rsb:call op=\"veevavaultadoExecuteOperation\" out=\"out\">" + 
        "     <rsb:push item=\"out\" />" + 
        "   </rsb:call>" + 
        " </rsb:script>";
        // Stores the first .RSB entry, CreateDocument. Like the other document and OAuth
        // operations below, it sets an operationName attribute before calling the
        // execute-operation op and pushing its out item. File and Content are alternative sources;
        // Content is flagged streaminput. The wildcard input passes through whatever field names
        // the caller adds.
        vaultScripts.put("CREATEDOCUMENT.RSB", scriptText);
        
        // -- definition for CreateDocumentVersion -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "   <rsb:info title=\"CreateDocumentVersion\" description=\"Add a new draft version of an existing document. You can choose to either use the existing source file, or a new source file. These actions will increase the document's minor version number. This is analogous to using the Create Draft action in the UI. Note that not all documents are eligible for draft creation. For example, you cannot create a draft of a checked out document.\">" + 
        "     <input   name=\"DocumentId\"           desc=\"The document id field value.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                          required=\"true\"   />" + 
        "     <input   name=\"File\"                 desc=\"Optional. If createDraft=uploadedContent, use this parameter to include the new document source file. If your target document is a placeholder, use this parameter to upload a source file and create a new draft version of the document.\"                                                                                                                                                                                                                                                                                                                                                                              />" + 
        "     <input   name=\"Content\"              desc=\"Optional. Alternative to File. If createDraft=uploadedContent, use this parameter to set an InputStream as the new documents source.\"                                                                                                                                                                                                                                                                                                                                                                                                                                             streaminput=\"true\"                     />" + 
        "     <input   name=\"FileName\"             desc=\"The file name including extension to be used for File or Content input. FileName is optional for File input, and required for Content input.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                            />" + 
        "     <input   name=\"CreateDraft\"          desc=\"latestContent - Create a new draft version from the existing document in the vault. This does not require uploading a file. This is analogous to the Copy file from current version option in the Create Draft UI. uploadedContent - Create a new draft version by uploading the document source file. This requires uploading a new source file with an additional file body parameter. The maximum allowed file size is 4GB. This is analogous to the Upload a new file option in the Create Draft UI.\"   default=\"latestContent\"   values=\"latestContent,uploadedContent\"                                             />" + 
        "     <input   name=\"Description\"          desc=\"Optional. Add a Version Description for the new draft version. Other users may view this description in the document's Version History. Maximum 1,500 characters.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                       />" + 
        "     <input   name=\"SuppressRendition\"    desc=\"Set to true to suppress automatic generation of the viewable rendition. If omitted, defaults to false.\"                                                                                                                                                                                                                                                                                                                                                                                                     default=\"false\"                                                                                              />" + 
        "     <output  name=\"ResponseStatus\"       desc=\"Whether the document was created successfully.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                          />" + 
        "     <output  name=\"ResponseMessage\"      desc=\"The message of the response.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                            />" + 
        "     <output  name=\"MajorVersionNumber\"   desc=\"The major version number of the document.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               />" + 
        "     <output  name=\"MinorVersionNumber\"   desc=\"The minor version number of the document.\"                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                                               />" + 
        "   </rsb:info>" + 
        "   <rsb:set attr=\"operationName\" value=\"CreateDocumentVersion\" />" + 
        "   <rsb:call op=\"veevavaultadoExecuteOperation\" out=\"out\">" + 
        "     <rsb:push item=\"out\" />" + 
        "   </rsb:call>" + 
        " </rsb:script>";
        // Stores CreateDocumentVersion. DocumentId is required. CreateDraft defaults to
        // latestContent and lists latestContent and uploadedContent as its allowed values, and
        // SuppressRendition defaults to false. Content is the streaminput alternative to File. The
        // outputs return the resulting major and minor version numbers.
        vaultScripts.put("CREATEDOCUMENTVERSION.RSB", scriptText);
        
        // -- definition for DownloadDocumentFile -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "   <rsb:info title=\"DownloadDocumentFile\" description=\"Download a document file.\">" + 
        "     <input   name=\"DocumentId\"         desc=\"Required. The document id field value.\"                                                                                                required=\"true\"   />" + 
        "     <input   name=\"DownloadLocation\"   desc=\"Optional. The location where to download the file. For example, C:/Users/Public/Desktop/document.docx\"                                                   />" + 
        "     <input   name=\"FileStream\"         desc=\"An instance of an output stream where file data is written to. Only used if DownloadLocation is not set.\"        streamoutput=\"true\"                     />" + 
        "     <input   name=\"LockDocument\"       desc=\"Optional. Set to true to Check Out this document before retrieval.\"                                                                                      />" + 
        "     <output  name=\"Success\"            desc=\"Whether the document was downloaded successfully.\"                                                                                                       />" + 
        "     <output  name=\"FileData\"           desc=\"File data that will be outputted encoded in Base64 if the DownloadLocation and FileStream inpus are empty.\"                                              />" + 
        "     <output  name=\"FileName\"           desc=\"The name of the file that was downloaded if included in the response.\"                                                                                   />" + 
        "   </rsb:info>" + 
        "   <rsb:set attr=\"operationName\" value=\"DownloadDocumentFile\" />" + 
        "   <rsb:call op=\"veevavaultadoExecuteOperation\" out=\"out\">" + 
        "     <rsb:push item=\"out\" />" + 
        "   </rsb:call>" + 
        " </rsb:script>";
        // Stores DownloadDocumentFile. DocumentId is required. FileStream is flagged streamoutput
        // and, per its description, is used only when DownloadLocation is unset. FileData is
        // described as Base64 output for the case where neither DownloadLocation nor FileStream is
        // given. The operationName set here is the one the execute-operation call receives.
        vaultScripts.put("DOWNLOADDOCUMENTFILE.RSB", scriptText);
        
        // -- definition for GetOAuthAccessToken -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "  <rsb:info title=\"GetOAuthAccessToken\" description=\"Gets the OAuth access token from the Azure AD Authentication Provider. \">" + 
        "    <input name=\"AuthMode\"             desc=\"The type of authentication mode to use. The allowed values are APP, WEB. \"/>" + 
        "    <input name=\"Verifier\"             desc=\"The verifier token returned by the Azure AD Authentication Provider after using the URL obtained with GetOAuthAuthorizationURL. Required for only the Web AuthMode.\" />" + 
        "    <input name=\"CallbackUrl\"          desc=\"The URL the user will be redirected to after authorizing your application.\" />" + 
        "    <input name=\"State\"                desc=\"Any value that you wish to be sent with the callback.\"/>" + 
        "    <input name=\"Prompt\"               description=\"Defaults to 'select_account' which prompts the user to select account while authenticating. Set to 'None', for no prompt, 'login' to force user to enter their credentials or 'consent' to trigger the OAuth consent dialog after the user signs in, asking the user to grant permissions to the app.\" />" + 
        "    <output name=\"OAuthAccessToken\"    desc=\"The authentication token returned from the Azure AD Authentication Provider.\"/>" + 
        "    <output name=\"OAuthRefreshToken\"   desc=\"A token that may be used to obtain a new access token.\"/>" + 
        "    <output name=\"ExpiresIn\"           desc=\"The remaining lifetime for the access token in seconds.\"/>" + 
        "  </rsb:info>" + 
        "  <rsb:set attr=\"IsOAuthOp\"               value=\"true\" />" + 
        "  <rsb:set attr=\"operationName\"           value=\"GetOAuthAccessToken\" />" + 
        "  <rsb:call op=\"veevavaultadoExecuteOperation\" out=\"out\">" + 
        "    <rsb:push item=\"out\"/>" + 
        "  </rsb:call>" + 
        "</rsb:script>";
        // Stores GetOAuthAccessToken. Along with operationName, it sets IsOAuthOp to true before
        // the call. None of its five inputs is marked required. The three outputs are the access
        // token, the refresh token and ExpiresIn in seconds.
        vaultScripts.put("GETOAUTHACCESSTOKEN.RSB", scriptText);
        
        // -- definition for GetOAuthAuthorizationURL -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "  <rsb:info title=\"GetOAuthAuthorizationURL\"    desc=\"Gets the Azure AD authorization URL. Access the URL returned in the output in a Web browser. This requests the access token that can be used as part of the connection string to the Azure AD Authentication Provider.\">" + 
        "    <input name=\"CallbackUrl\"                   desc=\"The URL that Azure AD Authentication Provider will return to after the user has authorized your app.\" required=\"true\"/>" + 
        "    <input name=\"State\"                         desc=\"Any value that you wish to be sent with the callback.\"/>" + 
        "    <input name=\"Prompt\"                        description=\"Defaults to 'select_account' which prompts the user to select account while authenticating. Set to 'None', for no prompt, 'login' to force user to enter their credentials or 'consent' to trigger the OAuth consent dialog after the user signs in, asking the user to grant permissions to the app.\" />" + 
        "    <output name=\"URL\"                          desc=\"The URL to be entered into a Web browser to obtain the verifier token and authorize the data provider with.\"/>" + 
        "  </rsb:info>" + 
        "   <rsb:set attr=\"IsOAuthOp\"               value=\"true\" />" + 
        "  <rsb:set attr=\"operationName\"           value=\"GetOAuthAuthorizationURL\" />" + 
        "  <rsb:call op=\"veevavaultadoExecuteOperation\" out=\"out\">" + 
        "    <rsb:push item=\"out\"/>" + 
        "  </rsb:call>" + 
        "</rsb:script>";
        // Stores GetOAuthAuthorizationURL. Its only required input is CallbackUrl, and its single
        // output is URL. Like the access-token script, it sets IsOAuthOp and operationName before
        // calling the execute-operation op.
        vaultScripts.put("GETOAUTHAUTHORIZATIONURL.RSB", scriptText);
        
        // -- definition for RefreshOAuthAccessToken -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "  <rsb:info title=\"RefreshOAuthAccessToken\" description=\"Refreshes the OAuth access token used for authentication with the Azure AD Authentication Provider.\">" + 
        "    <input  name=\"OAuthRefreshToken\"         desc=\"The refresh token returned with the previous access token.\" required=\"true\" />" + 
        "    <output name=\"OAuthAccessToken\"         desc='The authentication token returned from the Azure AD Authentication Provider.'/>" + 
        "    <output name=\"OAuthRefreshToken\"        desc=\"The refresh token that may be used to obtain a new access token.\"/>" + 
        "    <output name=\"ExpiresIn\"                desc='The remaining lifetime on the access token.'/>" + 
        "  </rsb:info>" + 
        "  <rsb:set attr=\"IsOAuthOp\"                 value=\"true\" />" + 
        "  <rsb:set attr=\"operationName\"             value=\"RefreshOAuthAccessToken\" />" + 
        "  <rsb:set attr=\"_input.GrantType\" value=\"REFRESH\" />" + 
        "  <rsb:set attr=\"authMode\" value=\"WEB\"/>" + 
        "  <rsb:call op=\"veevavaultadoExecuteOperation\">" + 
        "    <rsb:push/>" + 
        "  </rsb:call>" + 
        "</rsb:script>";
        // Stores RefreshOAuthAccessToken. It is the only script in the block that also sets
        // _input.GrantType to REFRESH and authMode to WEB before the call, and its call has no out
        // attribute and ends with a bare push. Two of its desc values use single quotes, which XML
        // accepts in the same way as double quotes.
        vaultScripts.put("REFRESHOAUTHACCESSTOKEN.RSB", scriptText);
        
        // -- definition for UpdateDocument -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "   <rsb:info title=\"UpdateDocument\" description=\"Update editable field values on the latest version of a single document.\">" + 
        "     <input   name=\"DocumentId\"       desc=\"Required. The document id field value.\"                                                                         required=\"true\"   />" + 
        "     <input   name=\"*\"                desc=\"In the stored procedure's parameters, add the API name of any editable field values that you wish to update.\"                     />" + 
        "     <output  name=\"ResponseStatus\"   desc=\"Whether the document was updated successfully.\"                                                                                   />" + 
        "     <output  name=\"Id\"               desc=\"The Id of the document.\"                                                                                                          />" + 
        "   </rsb:info>" + 
        "   <rsb:set attr=\"operationName\" value=\"UpdateDocument\" />" + 
        "   <rsb:call op=\"veevavaultadoExecuteOperation\" out=\"out\">" + 
        "     <rsb:push item=\"out\" />" + 
        "   </rsb:call>" + 
        " </rsb:script>";
        // Stores UpdateDocument. DocumentId is required, and a wildcard input takes the field
        // names to update. The outputs are ResponseStatus and Id; unlike CreateDocument, it
        // declares no ResponseMessage output.
        vaultScripts.put("UPDATEDOCUMENT.RSB", scriptText);
        
        // -- definition for SYS_ACTIVATELICENSE -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "  <rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">" + 
        "    <input name=\"ProductKey\"   required =\"true\"     desc=\"The product key to be activated.\"/>" + 
        "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" + 
        "  </rsb:info>" + 
        "  <rsb:push op=\"coreInstallLicense\"/>" + 
        "</rsb:script>";
        // Stores SYS_ACTIVATELICENSE. Its info is marked other:ishidden with an empty description.
        // It pushes coreInstallLicense directly instead of setting operationName. ProductKey and
        // FileLocation are required; the space before = in "required =" is valid XML.
        vaultScripts.put("SYS_ACTIVATELICENSE.RSB", scriptText);
        
        // -- definition for SYS_CLEARMETADATACACHE -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "  <rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">" + 
        "    <input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />" + 
        "    <input name=\"Name\" desc=\"The table or procedure name.\"/>" + 
        "  </rsb:info>" + 
        "  <rsb:push op=\"coreClearMetadataCache\"/>" + 
        "</rsb:script>";
        // Stores SYS_CLEARMETADATACACHE, another hidden script that pushes a core op directly.
        // CacheType lists All, Tables, Views, TableColumns, Procedures and ProcedureParameters as
        // its values, and Name takes a table or procedure name. Neither input is required.
        vaultScripts.put("SYS_CLEARMETADATACACHE.RSB", scriptText);
        
        // -- definition for SYS_INSTALLTRIALLICENSE -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "  <rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">" + 
        "    <input name=\"Name\"         required =\"true\"     desc=\"The user name.\"/>" + 
        "    <input name=\"Email\"        required =\"true\"     desc=\"The user email address.\"/>" + 
        "    <input name=\"FileLocation\" required =\"true\"     desc=\"The location to store the license file.\"/>" + 
        "  </rsb:info>" + 
        "  <rsb:push op=\"coreInstallLicense\"/>" + 
        "</rsb:script>";
        // Stores SYS_INSTALLTRIALLICENSE. It pushes the same coreInstallLicense op as
        // SYS_ACTIVATELICENSE but declares Name, Email and FileLocation, all required, in place of
        // ProductKey.
        vaultScripts.put("SYS_INSTALLTRIALLICENSE.RSB", scriptText);
        
        // -- definition for SYS_EXTENSIONCOLUMNS -------------------
        scriptText = "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">" + 
        "  <rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">" + 
        "    <attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />" + 
        "  </rsb:info>" + 
        "</rsb:script>";
        // Stores the last entry in the block, bringing the inner map to 26 keys: 16 ending in .RSD
        // and 10 ending in .RSB, with no key used twice. Its title, sys_extensionColumns, is mixed
        // case, but the key is upper-case. It is marked other:isinternal, has no operation block,
        // and declares one NextPageToken attribute with columnsize 255 and
        // other:extension="api_call".
        vaultScripts.put("SYS_EXTENSIONCOLUMNS.RSD", scriptText);
        
    }
    
    /**
     * Starts as an empty map owned by this instance. forVault replaces it with the shared inner
     * map when the vault is registered; otherwise it stays empty, so getScript returns null and
     * listScriptNames returns a zero-length array.
     */
    private Hashtable<String, String> scripts = new Hashtable<String, String>();
    
    /**
     * The only call to this constructor is in forVault, so every instance has its scripts field
     * set up there.
     */
    private TableScriptCatalog() {
    }
    
    /**
     * Looks up one script by file name, including its extension, ignoring case.
     */
    public String getScript(String table) {
        // Stays null unless a non-empty name matches a key, so every miss returns null.
        String script = null;
        // A null or empty name skips the lookup entirely and returns null. Without this check,
        // toUpperCase on a null argument would throw a NullPointerException.
        if (table != null && table.length() > 0) {
            // Upper-cases the name to match the stored keys. For example, "sys_tables.rsd" becomes
            // "SYS_TABLES.RSD", which the static block stored.
            String key = table.toUpperCase();
            // Hashtable.get would return null for a missing key on its own. The containsKey check
            // means a miss leaves script at its initial null either way.
            if (scripts.containsKey(key)) {
                script = scripts.get(key);
            }
        }
        // Returns the stored String itself for a hit, or null for a null, empty or unknown name.
        return script;
    }
    
    /**
     * Has the same case-insensitive matching as getScript.
     */
    public boolean hasScript(String table) {
        // Works only because the map never holds null values. Hashtable refuses them, so a
        // non-null result from getScript means the key exists.
        return getScript(table) != null;
    }
    
    /**
     * Returns every key in this catalog's map, in the upper-cased form they were stored with,
     * extension included.
     */
    public String[] listScriptNames() {
        // Hashtable's enumeration order is not the insertion order, so callers should not assume
        // the array follows the order of the static block.
        Enumeration<String> en = scripts.keys();
        // Sized from the map's current count. For the default catalog that is 26; for a catalog
        // from an unregistered vault name it is 0, and the loop below never runs.
        String[] names = new String[scripts.size()];
        // Next free slot in names; after the loop it equals the number of keys enumerated.
        int i = 0; 
        // Walks the enumeration once, filling the array from index 0 upward. A map with n keys
        // fills slots 0 to n-1.
        while (en.hasMoreElements()) {
            // Post-increment writes to the current slot and then advances, so the first key lands
            // at index 0.
            names[i++] = en.nextElement();
        }
        // Returns a new array on each call; changing it does not affect the catalog.
        return names;
    }
    
    /**
     * Uses the single vault name the static block registers, so the result holds all 26 scripts.
     */
    public static TableScriptCatalog getDefault() throws ConnectorException {
        // Goes through forVault so that the default name is upper-cased and matched in the same
        // way as a caller-supplied name.
        return forVault("VeevaVault");
    }
    
    /**
     * Tells whether a vault name was registered in the static block, ignoring case.
     */
    public static boolean hasVault(String vaultName) {
        // Upper-cases before the lookup because keys were stored upper-cased. A null vaultName
        // throws a NullPointerException from toUpperCase.
        return vaults.containsKey(vaultName.toUpperCase());
    }
    
    /**
     * Never returns null. An unknown vault name yields a catalog with no scripts instead of
     * failing.
     */
    public static TableScriptCatalog forVault(String vault) throws ConnectorException {
        // A null vault name throws a NullPointerException here, before any catalog is created.
        String key = vault.toUpperCase();
        // Each call creates a new instance, but instances for the same registered vault all end up
        // reading the same shared map.
        TableScriptCatalog catalog = new TableScriptCatalog();
        // The check decides between the two outcomes. Without it, Hashtable.get would return null
        // for an unknown name and scripts would become null, so getScript and listScriptNames
        // would then throw.
        if (vaults.containsKey(key)) {
            // Assigns a reference to the shared inner map rather than a copy, so every catalog for
            // this vault and the static table see the same entries.
            catalog.scripts = vaults.get(key);
        }
        // For an unregistered name, scripts is still the instance's own empty map, so hasScript
        // returns false for every name.
        return catalog;
    }
    
}
