package com.mitebex.apex.component.broker.process.scriptObjects;

import com.mitebex.apex.component.node.NodeComponentContext;
import com.mitebex.apex.model.notifications.ContactSession;
import com.mitebex.foundation.interpreter.invoqscript.ScriptInterpreterFactory;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;

/**
 * Interface used to represent the runtime.
 * 
 * 
 */

public interface InteractionScriptObject extends ScriptObject {

    /**
     * Sentinel for "no company resolved"; a negative value cannot clash with a real id, so callers
     * should compare against this constant rather than against zero or null.
     */
    public static final long INVALID_COMPANY_ID = -1;

    /**
     * Authenticates the specified user name with the specified password.
     * 
     * @param userName
     * @param password
     * @param address
     * @return
     */
    public UserSessionScriptObject authenticatePhoneLogin(String userName, String password, String address);

    /**
     * Authenticates the specified user name with the specified password. Method is deprecated.
     * 
     * @param userName
     * @param password
     * @return
     */
    @Deprecated
    public UserSessionScriptObject authenticatePhoneLogin(String userName, String password);

    /**
     * Authenticates the user name with the password.
     * 
     * @param userName
     * @param password
     * @param deviceIdentifier
     * @return
     */
    public boolean checkPhoneLogin(String userName, String password, String deviceIdentifier);

    /**
     * Authenticates the user name with the password.
     * 
     * @param userName
     * @param password
     * @deprecated
     * @return
     */
    @Deprecated
    public boolean checkPhoneLogin(String userName, String password);

    /**
     * Retrieves the recipient script object from the name passed in.
     * 
     * @param type
     * @param name
     * @return
     */
    public RecipientScriptObject getRecipient(String type, String name);

    /**
     * Retrieves the recipient script object from the name passed in.
     * 
     * @param name
     * @deprecated
     * @return
     */
    @Deprecated
    public RecipientScriptObject getRecipient(String name);

    /**
     * Retrieves the interaction context from the uid passed in.
     * 
     * @param transactionId
     * @return
     */
    public boolean retrieveInteractionContext(long transactionId);

    /**
     * Preloads interaction context from the uid
     * 
     * @param uid
     * @return
     */
    public boolean preloadInteractionContext(long uid);

    /**
     * Runs an interaciton script with the specified parameters and priority.
     * 
     * @param priority
     * @param parameter1
     * @param parameter2
     * @param parameter3
     * @param parameter4
     * @return
     */
    public boolean runInteractionScript(String priority, ScriptObject parameter1, 
            ScriptObject parameter2, ScriptObject parameter3, ScriptObject parameter4);

    /**
     * Runs an interaction script using string formatted $PARAM's with no priority.
     * 
     * @param parameter1
     * @param parameter2
     * @param parameter3
     * @param parameter4
     * @return
     */
    public boolean runInteractionScript(ScriptObject parameter1, ScriptObject parameter2, 
            ScriptObject parameter3, ScriptObject parameter4);

    /**
     * Creates a UserSessionScriptObject
     * 
     * @param person
     * @param password
     * @return
     */
    public UserSessionScriptObject createUserSession(String person, String password);

    /**
     * Creates a partial UserSessionScriptObject
     * 
     * @param person
     * @return
     */
    @Deprecated
    public UserSessionScriptObject createUserSession(String person);

    /**
     * Returns the Event Script Object created for the alarm point Instant Response session from the
     * source notification's event, if available.
     * 
     * @return
     */
    public EventScriptObject getInitiatingEvent();

    /**
     * Stores the current contactSession into this interfaces' variable
     * 
     * @param contactSession
     *            the current contactSession
     */
    public void setContactSession(ContactSession contactSession);

    /**
     * Return the notification's identifier for this interaction.
     * 
     * @return
     */
    public Long getNotificationId();

    /**
     * Sets the notification's identifier for use with the interaction session. Every subsequent
     * script replacement call to this object will use this notification identifier when looking up
     * substitution values.
     * 
     * @param notificationId
     */
    public void setNotificationId(Long notificationId);

    /**
     * Returns true if the expected session variables have timed out.
     * 
     * @return
     */
    public boolean isSessionTimeout();

    /**
     * Retrieves the initial event script object in order to make it available to the interaction
     * scripts. This method ensures that only one script object is loaded per alarm point instant
     * response session.
     * 
     */
    public void retrieveInitialEventScriptObject(ScriptInterpreterFactory scriptInterpreterFactory, 
            AlarmPointScriptObjectFactory scriptObjectFactory, NodeComponentContext nodeComponentContext);

    /**
     * Resets the initial event script object.
     * 
     */
    public void resetInitialEventScriptObject();

    /**
     * Set the device identifier for which the call is being processed.
     * 
     * @param deviceId
     */
    public void setSessionDeviceId(Long deviceId);

    /**
     * Set the company name associated with the device number processed.
     * 
     * @param companyName
     */
    public void setCompanyName(String companyName);

    /**
     * Returns true if a call is in progress on the interaction side, false if no call is currently
     * in progress.
     * 
     * @return
     */
    public boolean isCallInProgress();

    /**
     * Returns the company name associated to the called device number.
     * 
     * @return
     */
    public String getCompanyName();

    /**
     * Gets the User Session Script Object set for this alarm point session.
     * 
     * @return
     */
    public UserSessionScriptObject getUserSessionScriptObject();

    /**
     * Reset the script object for next call.
     * 
     */
    public void resetUserSessionScriptObject();

    /**
     * Runs an interaciton script with the specified parameters and priority.
     * 
     * @param companyId
     * @param priority
     * @param parameter1
     * @param parameter2
     * @param parameter3
     * @param parameter4
     * @return
     */
    public boolean runInteractionScript(ScriptObject companyId, String priority, ScriptObject parameter1, 
            ScriptObject parameter2, ScriptObject parameter3, ScriptObject parameter4);

    /**
     * Run an interaction script using the provided company id and replacement parameters.
     * 
     * @param companyId
     * @param parameter1
     * @param parameter2
     * @param parameter3
     * @param parameter4
     * @return
     */
    public boolean runInteractionScript(ScriptObject companyId, ScriptObject parameter1, 
            ScriptObject parameter2, ScriptObject parameter3, ScriptObject parameter4);

}
