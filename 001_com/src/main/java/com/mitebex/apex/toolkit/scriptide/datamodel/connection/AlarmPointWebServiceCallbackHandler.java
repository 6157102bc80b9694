package com.mitebex.apex.toolkit.scriptide.datamodel.connection;

/**
 *  AlarmPointWebServiceCallbackHandler Callback class, Users can extend this class and implement
 *  their own receiveResult and receiveError methods.
 */
public abstract class AlarmPointWebServiceCallbackHandler{
	protected Object clientData;

    /**
     * User can pass in any object that needs to be accessed once the NonBlocking
     * Web service call is finished and appropriate method of this CallBack is called.
     * @param clientData Object mechanism by which the user can pass in user data
     * that will be avilable at the time this callback is called.
     */
    public AlarmPointWebServiceCallbackHandler(Object clientData){
        this.clientData = clientData;
    }

    /**
     * Please use this constructor if you don't want to set any clientData
     */
    public AlarmPointWebServiceCallbackHandler(){
        this.clientData = null;
    }

    /**
     * Get the client data
     */

    public Object getClientData() {
        return clientData;
    }

    /**
     * Callback method for the deleteScriptItem operation.
     * Override this method for handling normal response from deleteScriptItem operation
     */
    public void receiveResultDeleteScriptItem(
            AlarmPointWebServiceStub.DeleteScriptItemResponse result
            ) {
    }

    /**
     * Error handler.
     * Override this method for handling error response from deleteScriptItem operation
     */
    public void receiveErrorDeleteScriptItem(Exception e) {
    }

    /**
     * Callback method for the listScriptItems operation.
     * Override this method for handling normal response from listScriptItems operation
     */
    public void receiveResultListScriptItems(
            AlarmPointWebServiceStub.ListScriptItemsResponse result
            ) {
    }

    /**
     * Error handler.
     * Override this method for handling error response from listScriptItems operation
     */
    public void receiveErrorListScriptItems(Exception e) {
    }

    /**
     * Callback method for the checkOutScriptItem operation.
     * Override this method for handling normal response from checkOutScriptItem operation
     */
    public void receiveResultCheckOutScriptItem(
            AlarmPointWebServiceStub.CheckOutScriptItemResponse result
            ) {
    }

    /**
     * Error handler.
     * Override this method for handling error response from checkOutScriptItem operation
     */
    public void receiveErrorCheckOutScriptItem(Exception e) {
    }

    /**
     * Callback method for the checkInScriptItem operation.
     * Override this method for handling normal response from checkInScriptItem operation
     */
    public void receiveResultCheckInScriptItem(
            AlarmPointWebServiceStub.CheckInScriptItemResponse result
            ) {
    }

    /**
     * Error handler.
     * Override this method for handling error response from checkInScriptItem operation
     */
    public void receiveErrorCheckInScriptItem(Exception e) {
    }


}
