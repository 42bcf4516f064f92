/*
 * Builds a query executor for the table named by the key in open(), then drains it into a list of
 * records in getRecords(). open() must run first, since until then the executor is null and
 * getRecords() returns an empty list.
 */
package AldaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class ResultSetList extends ResultSetBase
{
	private QueryExecutor executor;
	private ResultFormatter resultsFormatter;
	
	public ResultSetList(DataSource dataSource, ServerContext context, Object key, Hashtable parameters, ResultFormatter formatter)
	{
		super(dataSource,context,key,parameters);
		resultsFormatter = formatter;
	}
	
	/* 
	 * Prepares the executor that reads the queried data 
	 */
	@Override
	public void open() throws Exception
	{
		
		TableMetadata metaData = dataSource.getMetadata((String) key);
		if (metaData != null)
		{
			Hashtable<String, FilterEntry> params = parameters;

			// A null parameter table is replaced by an empty one before the executor is created.
			if (params == null)
			{
				params = new Hashtable<String, FilterEntry>();
			}
			executor = dataSource.createExecutor(context, metaData, params, resultsFormatter);
		}

		if (executor != null)
		{
			executor.setStartRow(1);
			executor.setPageSize(-1);

			if (resultsFormatter instanceof RecordFormatter)
				this.executor.setFormatter((RecordFormatter) resultsFormatter);
		}
	
	}
	
	/* 
	 * Returns a list of VaultObjectRecords composed of the queried data 
	 */
	@Override
	public List<VaultObjectRecord> getRecords() throws ConnectorException
	{
	    List<VaultObjectRecord> list = new ArrayList<VaultObjectRecord>();
	    if (executor != null)
		{
		    // isFinished() is checked first, so next() is not called once the executor reports it
		    // is done.
		    while (!executor.isFinished() && executor.next(-1))
			{
			    list.add(executor.getRecord());
			}
		}

	    return list;
 	}	
}
