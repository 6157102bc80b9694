package com.mitebex.apex.dao.nosql.esclient;

import com.mitebex.apex.dao.nosql.esclient.core.Bulk;
import com.mitebex.apex.dao.nosql.esclient.core.BulkResult;
import com.mitebex.apex.dao.nosql.esclient.core.Index;
import com.mitebex.apex.dao.nosql.esclient.core.IndexResult;
import com.mitebex.apex.dao.nosql.esclient.core.NodesInfo;
import com.mitebex.apex.dao.nosql.esclient.core.NodesInfoResult;
import com.mitebex.apex.dao.nosql.esclient.core.Search;
import com.mitebex.apex.dao.nosql.esclient.core.search.SearchResult;

import java.util.List;

/**
 * A collection of operations on the ES Client. Operations are to be executed
 * independently of other calls: This is an open connection pool.
 */
public interface ESClient {

    public BulkResult bulk(final Bulk bulk) throws Exception;

    public IndexResult index(final Index index) throws Exception;

    public SearchResult search(final Search search) throws Exception;

    public NodesInfoResult queryNodeInfo(final NodesInfo nodesInfo) throws Exception;

    public void setHostUrls(List<String> hostUrls);

    public void registerEventListener(ESClientEventListener listener);
}
