package AldaNo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class ResultSetList extends ResultSetBase
{
	private QueryExecutor filterJobExecutor;
	private ResultFormatter resultsFormatter;
	
	/**
	 * Records come from an executor created in open; without table metadata getRecords returns an
	 * empty list.
	 */
	public ResultSetList(DataSource mc, ServerContext sd, Object key, Hashtable p, ResultFormatter formatter)
	{
		super(mc,sd,key,p);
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
			// A null parameter table is replaced by an empty one, so the executor always gets a
			// table.
			Hashtable<String, FilterEntry> localCopyOfParams = parameters;

			if (localCopyOfParams == null)
			{
				localCopyOfParams = new Hashtable<String, FilterEntry>();
			}
			filterJobExecutor = dataSource.createExecutor(context, metaData, localCopyOfParams, resultsFormatter);
		}

		if (filterJobExecutor != null)
		{
			filterJobExecutor.setStartRow(1);
			// Starts at row 1 with a page size of -1.
			filterJobExecutor.setPageSize(-1);

			if (resultsFormatter instanceof RecordFormatter)
				this.filterJobExecutor.setFormatter((RecordFormatter) resultsFormatter);
		}
	
	}
	
	/* 
	 * Returns a list of VaultObjectRecords composed of the queried data 
	 */
	@Override
	public List<VaultObjectRecord> getRecords() throws ConnectorException
	{
	    List<VaultObjectRecord> list = null;

	    list = new ArrayList<VaultObjectRecord>();
	    if (filterJobExecutor != null)
		{
		    // isFinished is checked before next so that a finished executor is not advanced again.
		    while (!filterJobExecutor.isFinished() && filterJobExecutor.next(-1))
			{
			    list.add(filterJobExecutor.getRecord());
			}
		}

	    return list;
 	}	
}
