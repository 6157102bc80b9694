/*
 * Holds an email address as a plain string with its internal id and a provider id that defaults to
 * 1 unless set. No check is made on the address.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.AlarmPointObject;

public class EmailAddress extends AlarmPointObject {
  private long id;
  private String addressAsString;

  private long orgProviderId = 1L;

  /**
   * Internal id of the email address
   */
  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public void setOrgProviderId(long orgProviderId) {
    this.orgProviderId = orgProviderId;
  }
  public long getOrgProviderId() {
    return orgProviderId;
  }

  public String getAddressAsString() {
    return addressAsString;
  }

  public void setAddressAsString(String address) {
    addressAsString = address;
  }
}
