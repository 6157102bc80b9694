package com.quabelor.zookeeper;

import org.apache.zookeeper.KeeperException;

/**
 * Some ZooKeeper operation that can be run with retry support.
 */
@FunctionalInterface
public interface ZooKeeperOperation {

  /**
   * Performs an operation using zookeeper.
   *
   * @return the object, could be null
   * @throws org.apache.zookeeper.KeeperException
   * @throws InterruptedException
   */
  Object execute() throws KeeperException, InterruptedException;
}
