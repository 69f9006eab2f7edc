/*
 * Contract for a store that holds data sources in three ways: by name, as templates that can also
 * be requested as copies, and grouped per layout id under a type id. Each group can be removed as
 * a whole, and the whole store can be emptied.
 */
package com.calsavio.matrdatasource;

import java.util.LinkedHashMap;

public interface ISCDataSourceDB {

    public ISCDataSource getDataSource(String dataSourceName);
    public void addDataSource(String dataSourceName, ISCDataSource dataSource);
    public ISCDataSource getDataSourceTemplate(String dataSourceName);
    public ISCDataSource getDataSourceTemplateCopy(String dataSourceName);
    public void addDataSourceTemplate(String dataSourceName, ISCDataSource dataSource);
    public boolean existDataSourceTemplate(String dataSourceName);
    public LinkedHashMap<String, ISCDataSource> getDataSourceForLayout(String layoutId);
    public ISCDataSource getDataSourceForLayoutAndType(String layoutId, String typeId);
    public void addDataSourceForLayout(String layoutId, String typeId, ISCDataSource dataSource);
    public void removeDataSourceForLayout(String layoutId);
    public void cleanDataSourceRepository();
}
