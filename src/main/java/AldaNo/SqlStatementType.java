/*
 * Lists the kinds of SQL statement the code distinguishes; the constants carry no data or
 * behaviour beyond their names.
 */
package AldaNo;

enum SqlStatementType
{
  ALTER, 
  COM_FIELD_LIST, 
  CREATE_USER, 
  CREATE_DATABASE, 
  CREATE_TABLE, 
  DROP, 
  DELETE, 
  GRANT, 
  INSERT, 
  REVOKE, 
  SHOW_COLUMNS, 
  SHOW_TABLES, 
  SHOW_OTHERS, 
  SELECT, 
  SELECT_VARIABLE, 
  SET, 
  UPSERT, 
  UPDATE, 
  USE, 
  EXEC, 
  DESCRIBE, 
  OTHERS;
}
