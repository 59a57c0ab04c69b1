package com.ximalaya.ting.android.exoplayer.datasource;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Factory that always hands out the data source it was created with.
 */
public class MonitoredDataSource implements DataSource.Factory {

    private DataSource dataSource;

    public MonitoredDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Every call returns the same instance, so all callers share its open and closed state.
     */
    @Override
    public DataSource createDataSource() {
        return dataSource;
    }
}
