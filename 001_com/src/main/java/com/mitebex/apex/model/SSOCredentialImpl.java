/*
 * Web credential fixed to the SSO type. Each constructor sets SSO after the superclass setup, and
 * getType returns SSO whatever type is stored.
 */
package com.mitebex.apex.model;

public class SSOCredentialImpl 
  extends WebCredentialImpl
  implements SSOCredential {

  private static final long serialVersionUID = -7994067720308783335L;
  
  public SSOCredentialImpl() {
    setType(CredentialType.SSO);
  }
  
  public SSOCredentialImpl(Person person) {
    super(person);
    setType(CredentialType.SSO);
  }
  
  public SSOCredentialImpl(WebCredential copyCredential) {
  	super(copyCredential);
    setType(CredentialType.SSO);
  }
  
  public CredentialType getType() {
    return CredentialType.SSO;
  }

  @Override
  protected Class<? extends AlarmPointModelObject> getModelClass() {
    return SSOCredentialImpl.class;
  }
  

}
