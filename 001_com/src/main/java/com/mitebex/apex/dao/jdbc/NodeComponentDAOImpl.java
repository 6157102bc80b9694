/*
 * Counts device-engine components through a Spring JdbcTemplate query; every other
 * NodeComponentDAO operation here throws NotImplementedException without touching the database.
 * The SQL lives in a static final constant built by the class's static initializer, which runs
 * before any instance method can be called, so getSystemDeviceEngineCount always finds it set.
 * That method joins the names of the device-engine component types into one string and passes it
 * as the query's sole argument.
 */
package com.mitebex.apex.dao.jdbc;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.node.manager.ActivityStatus;
import com.mitebex.apex.dao.NodeComponentDAO;
import com.mitebex.apex.model.NodeComponentModel;
import com.mitebex.apex.model.location.Node;

import java.util.List;

import org.apache.commons.lang.NotImplementedException;

/**
 * DAO implementation for Component-related data access operations
 */

public class NodeComponentDAOImpl extends SpringJDBCDAOImpl implements NodeComponentDAO {
  /**
   * Being static final, this must be assigned exactly once, and the static block at the end of the
   * class does so; no other code writes it.
   */
  private static final String
    QUERY_COUNT_NODE_COMPONENTS;
  
  /*
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#getSystemDeviceEngineCount()
   */
  @Override
  public int getSystemDeviceEngineCount() {
    // The capacity of 128 is only a starting size; the builder grows if the joined names run
    // longer.
    StringBuilder sb = new StringBuilder(128);
    // The names are appended in the iteration order of DEVICE_ENGINES, so reordering that
    // collection changes the argument string the query receives.
    for (ComponentType deviceEngineType : ComponentType.DEVICE_ENGINES) {
      sb.append("").append(deviceEngineType.name()).append("");
    }
    
    // Spring's queryForObject expects exactly one row and throws a DataAccessException otherwise;
    // the Integer it returns is unboxed to the int result.
    return getJdbcTemplate().queryForObject(QUERY_COUNT_NODE_COMPONENTS, Integer.class, sb.toString());
  }
  
  
  // The remaining operations are not supported by this implementation.
  /*
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#getAllComponentsForNode(com.mitebex.apex.model.location.Node)
   */
  @Override
  public List<NodeComponentModel> getAllComponentsForNode(Node node) {
    // The unsupported operations throw commons-lang's unchecked NotImplementedException, so
    // callers get a runtime failure rather than a compile-time one.
    throw new NotImplementedException();
  }

  /* 
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#getNodeComponentById(java.lang.Long)
   */
  @Override
  public NodeComponentModel getNodeComponentById(Long id) {
    throw new NotImplementedException();
  }

  /* 
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#saveOrUpdate(com.mitebex.apex.model.NodeComponentModel)
   */
  @Override
  public void saveOrUpdate(NodeComponentModel component) {
    throw new NotImplementedException();
  }


  /* 
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#remove(com.mitebex.apex.model.NodeComponentModel)
   */
  @Override
  public void remove(NodeComponentModel component) {
    throw new NotImplementedException();
  }


  /* 
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#getDeviceEngineHealthMonitorStatus(com.mitebex.apex.component.ComponentType, long)
   */
  @Override
  public String getDeviceEngineHealthMonitorStatus(ComponentType componentType, long nodeId) {
    throw new NotImplementedException();
  }


  /* 
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#getDeviceEngineMonitorThreshold(com.mitebex.apex.component.ComponentType, long)
   */
  @Override
  public int getDeviceEngineMonitorThreshold(ComponentType componentType, long nodeId) {
    throw new NotImplementedException();
  }


  /* 
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#getDeviceEngineFailureMessage(com.mitebex.apex.component.ComponentType, long)
   */
  @Override
  public String getDeviceEngineFailureMessage(ComponentType componentType, long nodeId) {
    throw new NotImplementedException();
  }

  /*
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#getSystemRunningComponentTypes()
   */
  @Override
  public List<ComponentType> getSystemRunningComponentTypes() {
    throw new NotImplementedException();
  }


  /* 
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#getSystemActiveComponentCount(com.mitebex.apex.component.ComponentType[])
   */
  @Override
  public int getSystemActiveComponentCount(ComponentType[] componentFilter) {
    throw new NotImplementedException();
  }


  /* 
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#getSystemRunningComponentCount(com.mitebex.apex.component.ComponentType[])
   */
  @Override
  public int getSystemRunningComponentCount(ComponentType[] componentFilter) {
    throw new NotImplementedException();
  }


  /* 
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#updateStatus(com.mitebex.apex.model.NodeComponentModel, com.mitebex.apex.component.node.manager.ActivityStatus)
   */
  @Override
  public void updateStatus(NodeComponentModel component, ActivityStatus status) {
    throw new NotImplementedException();
  }


  /* 
   * (non-Javadoc)
   * @see com.mitebex.apex.dao.NodeComponentDAO#removeAllComponentsForNode(com.mitebex.apex.model.location.Node)
   */
  @Override
  public void removeAllComponentsForNode(Node node) {
    throw new NotImplementedException();
  }
  
  
  static {
    // The query text is stored scrambled; XOR each character with a repeating five-value key.
    char[] chars = "".toCharArray();
    // Each character is combined with one of five keys chosen by its position modulo 5; for
    // example, index 7 gives 7 % 5 = 2 and so uses the third key, 117.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 89;
          break;
        case 1:
          key = 106;
          break;
        case 2:
          key = 117;
          break;
        case 3:
          key = 81;
          break;
        default:
          key = 18;
          break;
      }
      // XOR with the same key is its own inverse, so applying this loop again to its output would
      // restore the input characters.
      chars[i] = (char) (chars[i] ^ key);
    }
    // The transformed characters become the constant's value, interned so that equal strings share
    // one instance.
    QUERY_COUNT_NODE_COMPONENTS = new String(chars).intern();
  }
}
