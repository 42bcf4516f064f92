/*
 * Drives paged reads of a REST object in one of two modes chosen in init. In query mode, fetch
 * runs an optional describe request and then a data request, and advance routes rows by the
 * describing flag. Otherwise prepare builds each request from pageCursor and the object config,
 * and advance counts rows, lets checkNextPage store a next-page reference in rows@next, and emits
 * through finishPage. The limit, size and pagesize hints come from the first records that carry
 * them.
 */
package AldaNo;

public class PagedQueryStep extends BaseQueryStep {

	private VaultQuery pageCursor;

	private ObjectConfig repeatConfig;

	/**
	 * True only while fetch's describe request runs, so advance sends those rows to
	 * handleDescribeRow.
	 */
	private boolean describing = false;
	private boolean repeating = false;
	/**
	 * Cleared once the configured limit is passed; finishPage then stops emitting rows.
	 */
	private boolean hasMore = true;
	
	/**
	 * Set from a record's limit fields in advance, or from the third part of a next-page reference
	 * in prepare.
	 */
	private String limitValue = ""; 
	private String sizeValue = "";
	private String pageSizeValue = "";
	
	@Override
	public void init(ServerContext context) throws ConnectorException {
		super.init(context);
		repeating = RestClient.isQueryMode(context);
		// pageCursor and repeatConfig are set only on this path; prepare and checkNextPage use
		// them, so they need init to have run with query mode off.
		if (!repeating) {
			repeatConfig = RestClient.loadObjectConfig(context, objectName, true);
			pageCursor = createQuery();
			pageCursor.setConfig(repeatConfig);
		}
	}

	@Override
	public void fetch() throws ConnectorException {
		if (repeating) {
			settings.set("requesttype", "post");
			// rows@next holds the next-page url stored by advanceRepeat; empty means this is the
			// first page.
			nextPageUrl = settings.get("rows@next");
			String query = statement.toQueryString();
			String url;
			if (TextUtil.isEmpty(nextPageUrl)) {
				// first page: describe the query fields before reading the data
				url = settings.get("baseurl") + "/query";
				settings.set("url", url);
				settings.set("repeatelementxpath","/json/queryDescribe/fields");					
				settings.set("postdata", "q=" + TextUtil.urlEncode(query));
				((VaultQueryRequest) request).setDescribeQuery(true);
				describing = true;
				executor.execute(request, settings, this);
			} else {
				url = nextPageUrl;
				settings.set("url", url);					
			}
			// Both branches end up here, so the data request always runs after the optional
			// describe request, with describing cleared.
			describing = false;
			settings.set("url", url);
			settings.set("repeatelementxpath","/json/data");					
			((VaultQueryRequest)request).setDescribeQuery(false);
			executor.execute(request, settings, this);
		} else {
			super.fetch();
		}
	}

	@Override
	public void prepare() throws ConnectorException {
		if (pageCursor.isQueryable()) {

			requestMethod = "post";

			if (TextUtil.isEmpty(nextPageUrl)) {
				requestUrl = settings.get("baseurl") + "/query";
			} else if (externalPaging) {
				pageCursor.setStartRow(TextUtil.toInt(offset, 0));
				requestUrl = settings.get("baseurl") + "/query";
			} else {
				// next page reference: url|offset[|limit]
				String[] parts = TextUtil.split(nextPageUrl, '|');
				offset = parts[1];
				// Example: "X|400|200" gives offset 400, page size 200 and a post to X; "X|400"
				// has no limit and switches to get.
				if (parts.length > 2) {
					limitValue = TextUtil.split(nextPageUrl, '|')[2];
					pageCursor.setPageSize(TextUtil.toInt(limitValue, 0));
				} else {
					requestMethod = "get";
				}
				pageCursor.setStartRow(TextUtil.toInt(offset, 0));
				requestUrl = parts[0];
			}

			String query = pageCursor.buildQueryString();
			requestSpec.setBody("q=" + TextUtil.urlEncode(query));
			repeatElement = "/json/data";
		} else {
			repeatElement = null;
			requestMethod = "get";
			// The single-record repeat element is preferred when the cursor found its field; an
			// empty value falls back to other:repeatelement.
			if (pageCursor.isFieldFound()) {
				repeatElement = repeatConfig.get("other:repeatelementsingle");
			}
			if (TextUtil.isEmpty(repeatElement)) {
				repeatElement = repeatConfig.get("other:repeatelement");
			}
			if (TextUtil.isEmpty(nextPageUrl)) {
				pageCursor.setSingleEndpoint(true);
				pageCursor.buildEndpoint();
				requestUrl = settings.get("baseurl") + pageCursor.getEndpointPath();
			} else {
				offset = TextUtil.split(nextPageUrl, '|')[1];
				requestUrl = TextUtil.split(nextPageUrl, '|')[0];
			}
		}
	}

	@Override
	public void writeField(ColumnDef field) throws ConnectorException {
		String internal = field.getProperty("other:internalname");
		String external = field.getName();
		// Needs repeatElement from prepare. Example: field "Name" with no internal name and repeat
		// element "/json/data" maps column "name" to "/json/data/Name".
		requestSpec.addColumn(external.toLowerCase(), repeatElement + "/" + TextUtil.coalesce(internal, external));
	  }
	 

	@Override
	public boolean isEnabled() throws ConnectorException {
		// MaxThreads defaults to 5 when missing; a value of 1 or less disables the step, as does
		// any object other than Workflows (case-insensitive).
		return (TextUtil.equalsIgnoreCase("Workflows", objectName)
			 && TextUtil.toInt(connectionProperties.get("MaxThreads"), 5) > 1);
	}
	
	@Override
	public void checkNextPage(VaultObjectRecord resource) throws ConnectorException {
		// Runs once per row, so each branch fires on the row where rowCount reaches its threshold;
		// the limit check comes before the next-page checks.
		if (!TextUtil.toBoolean(repeatConfig.get("other:queryable"), false)
         && TextUtil.isEmpty(resource.get("nextpage"))) {
			// Example: offset "0", pagesize "100", 100th row: offset becomes "100" and rows@next
			// is requestUrl with offset=100 followed by "|100".
			if (!TextUtil.isEmpty(pageSizeValue) && rowCount == TextUtil.toInt(pageSizeValue, 0)) {
				offset = TextUtil.toInt(offset, 0) + rowCount + "";
				String url = VaultConnector.setQueryParam(requestUrl, "offset", offset);
				resource.set("rows@next", url + "|" + offset);
			}
		} else if (pageCursor.getLimit() > 0 && pageCursor.getLimit() < rowCount + TextUtil.toInt(offset, 0)) {
			// Example: limit 250 and offset 200; on row 51 the total 251 exceeds 250, so hasMore
			// turns false.
			hasMore = false;
		} else if (!TextUtil.isEmpty(resource.get("nextpage")) && rowCount == TextUtil.toInt(sizeValue, -1)) {
			resource.set("rows@next", urlPrefix + resource.get("nextpage") + "|" + (rowCount + TextUtil.toInt(offset, 0)));
		} else if (rowCount == TextUtil.toInt(limitValue, -1)) {
			if (!TextUtil.isEmpty(resource.get("start"))) {
				offset = TextUtil.toInt(offset, 0) + rowCount + "";
				String url = VaultConnector.setQueryParam(requestUrl, "start", offset);
				resource.set("rows@next", url + "|" + offset);
			} else if (TextUtil.equalsIgnoreCase(objectName, "Workflows")) {
				offset = TextUtil.toInt(offset, 0) + rowCount + "";
				if (externalPaging) {
					pagingCallback.setOffset(offset);
				} else {
					// Built on the query endpoint: after a next_page link requestUrl is that page's url.
					UrlBuilder builder = new UrlBuilder(settings.get("baseurl") + "/query");
					pageCursor.setPageSize(TextUtil.toInt(limitValue, 0));
					pageCursor.setStartRow(TextUtil.toInt(offset, 0));
					builder.setParameter("q", pageCursor.buildQueryString());
					// Three-part form url|offset|limit, which prepare reads back to post the next
					// page with the same page size.
					resource.set("rows@next", builder.toString() + "|" + offset + "|" + limitValue);
				}
			}
		}
	}

	@Override
	public void advance(VaultObjectRecord record) throws ConnectorException {
		if (TextUtil.isEmpty(limitValue)) {
			limitValue = (TextUtil.isEmpty(record.get("limit"))) ? record.get("limit2") : record.get("limit");
		}
		
		if (TextUtil.isEmpty(sizeValue)) {
			sizeValue = record.get("size");
		}
		if (TextUtil.isEmpty(pageSizeValue)) {
			pageSizeValue = record.get("pagesize");
		}
		
		if (repeating) {
			if (describing) {
				handleDescribeRow(executor.current(), record);
				executor.emitRow();
			} else {
				advanceRepeat(record);
			}
		} else {
			rowCount++;
			checkNextPage(record);
			finishPage(record);
		}
	}

	private void advanceRepeat(VaultObjectRecord resource) throws ConnectorException {
		rowCount++;
		if (!TextUtil.isEmpty(resource.get("nextpage"))) {
			// Example: size "200" with a nextpage value; on the 200th row rows@next becomes
			// urlPrefix plus nextpage, which the next fetch reads.
			if (TextUtil.toInt(sizeValue, -1) == rowCount) {
				resource.set("rows@next", urlPrefix + resource.get("nextpage"));
			} 
		} 
		executor.emitRow();
	}
 
	@Override
	public void finishPage(VaultObjectRecord resource) throws ConnectorException {
		if (hasMore) {
			executor.emitRow();
		}
	}
}
