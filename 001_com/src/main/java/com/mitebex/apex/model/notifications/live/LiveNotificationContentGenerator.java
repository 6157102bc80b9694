package com.mitebex.apex.model.notifications.live;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mitebex.apex.component.communication.NotificationCommodity;
import com.mitebex.apex.component.device.engine.misc.DevicePhoneNumberProcessor;
import com.mitebex.apex.database.HibernateInitializationUtility;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.b2c.CnsCallbackUrlBuilder;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.TextPhoneDevice;
import com.mitebex.apex.model.engines.providers.CNSServiceProvider;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.b2c.NotificationCallbackItem;
import com.mitebex.apex.model.notifications.NotificationEventContext;
import com.mitebex.apex.model.notifications.device.DeviceNotification;
import com.mitebex.apex.model.notifications.person.PersonNotification;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.foundation.log.LogProxy;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.services.registration.RegistrationTrial;
import com.quabelor.rest.CNSChoice;
import com.quabelor.rest.CNSCreateNotificationForm;
import com.quabelor.rest.CnsNotificationContent;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.http.client.utils.URIBuilder;
import org.hibernate.proxy.HibernateProxy;

public class LiveNotificationContentGenerator {  
    private static final String CNS_ENGINE_NAME = "quabeLor Event Domain";
    
    private static LogProxy logger = new LogProxy(LiveNotificationContentGenerator.class);
    
    private static final Gson GSON = new GsonBuilder()
        .create();

    /**
     * This generates transient content for a live notification.
     * 
     * @param live the live notification to generate transient content for
     * @param context processing context
     * @return the transient notification content
     */
    public static NotificationCommodity generateTransientContent(LiveNotification live, NotificationEventContext context) {
        // Clone the exist device content.  Don't change the original.
        NotificationCommodity deviceContent = getMessageContent(live, context).clone();
        
        ProtocolServiceProvider provider = live.getDeliveryProvider();
        
        DeviceNotification device = context.getNotificationService().castToDeviceNotification(live.getParent());
        Device recipientDevice = device.getDevice();
        
        // Merge in any text reponses.
        if (recipientDevice instanceof TextPhoneDevice &&
                provider.isSimpleSMSApplicable() &&
                context.getSimpleResponseService().isSimpleResponseEnabled()) {
            // Check SMS integration to see if there's an available simple response
        	   addSimpleResponseContent(deviceContent, live, context, (TextPhoneDevice)recipientDevice);
        }
        
        // Add the special-fields from the provider as well.  
        deviceContent.addAll(provider.generateNotificationContent(recipientDevice,context));
        
        // Voice notifications carry the script package version id so the voice call can load the
        // matching script.
        if (live.getDeviceType() == DeviceType.VOICE){
          addVoiceContent(deviceContent, live);
        }
        
        
        // Check to see if the company is in trial.        
        Organization org = context.getOrganizationService().getOrganizationByName(live.getCompanyName());
        RegistrationTrial trial = context.getOrganizationService().getRegistrationTrialForOrg(org);                
        // The Twilio sub-account fields are added only when the organization has a trial that is
        // completed and that the organization service reports as using a Twilio sub-account; a
        // null trial never adds them.
        if (trialUsesTwilioSubAccount(trial, context)) {      
        	
        	// For trial companies we need to send their twilio
        	// Sub account right away to be available if their
        	// Live notification needs to be re-targeted to a new provider/device.
        	addTwilioTrialFields(org, context, trial, deviceContent); 
        }

        
        return deviceContent;
    }
    
    /**
     * This is responsible for generating the live notification content for CNS.  
     * @param live notification
     * @param context
     * @return Commodity
     */
    public static NotificationCommodity generateCNSContent(LiveNotification live, NotificationEventContext context) {
      CNSCreateNotificationForm form = new CNSCreateNotificationForm();
      // The same node id goes into the form and into every callback URL, so callbacks return to
      // the node that sent the notification.
      long senderNodeId = context.getNodeId();
      form.setSenderNodeId(senderNodeId);
      form.setEventId(live.getEventId());
      
      // Build form
      CnsNotificationContent cnsContent = createCnsContent(live, context, senderNodeId);
      
      form.addContents(cnsContent);
      
      NotificationCommodity commodity = new NotificationCommodity();
      
      // We have to create the commodity with the same keys that exist on the
      // Provider so that the CNS endpoint can be set up the same way.
      
      DeviceNotification deviceNotification = (DeviceNotification)live.getParent();
      
      // Returns all fields needed for the registration trial.
      Organization org = context.getOrganizationService().getOrganizationByName(live.getCompanyName());
      RegistrationTrial trial = context.getOrganizationService().getRegistrationTrialForOrg(org);
      if (trialUsesTwilioSubAccount(trial, context)) {
    	  
		  // Trial organizations send through the shared trial CNS account, so its client id
		  // replaces the one createCnsContent took from the user service provider.
		  String apiKey = context.getCompanyConstantService().getConstantValue(org, ConstantKey.VIRAL_TRIAL_TWILIO_SMS_CNS_API_KEY);
		  String clientId = context.getCompanyConstantService().getConstantValue(org, ConstantKey.VIRAL_TRIAL_TWILIO_SMS_CNS_CLIENT_ID);	    	  
    	  // The commodity uses the same "cns_client_id" and "cns_api_key" keys as the provider, so
    	  // the CNS endpoint is set up the same way in both paths.
    	  commodity.addData("cns_client_id", clientId);
          commodity.addData("cns_api_key", apiKey);
          cnsContent.setClientId(clientId);
    	  
      } else {
          // Outside a trial, the credentials come from the CNS account configured on the device
          // notification's user service provider.
          String clientId = deviceNotification.getUserServiceProvider().getClientId();
          String apiKey = deviceNotification.getUserServiceProvider().getApiKey();
          
          commodity.addData("cns_client_id", clientId);
          commodity.addData("cns_api_key", apiKey);     	  
      }
      
      // The whole form, including the content and its callbacks, is sent as JSON under the
      // "message" key.
      commodity.addData("message", GSON.toJson(form));        
            
      return commodity;
    }
    
    /**
     * Builds the Twilio SMS status callback from the host part of a CNS provider URL; the company
     * name is used only in the warning log.
     */
    public static String getTwilioSMSCallbackUrl(String companyName, String cnsUrl){
  	    try {
  	        URIBuilder builder = new URIBuilder(cnsUrl);
  	        StringBuffer buffer = new StringBuffer();
  	        cnsUrl = buffer.append(builder.getScheme()).append("://").append(builder.getHost()).append((builder.getPort()!=-1)?":"+builder.getPort():"").append("/callbacks/twilio-sms/status-callback").toString(); 
  	    } catch (URISyntaxException e) {
  	        // On a malformed URL the input string is returned unchanged, so callers get the raw
  	        // CNS URL rather than null.
  	        logger.warn("The SMS status callback URL cannot be set. Cannot find a CNS provider with a valid CNS URL, company:"+companyName);
  	    }
  	    return cnsUrl;
    }
    
    /**
     * This is responsible for get the correct live notification content based on
     * the delivery engine.  generateTransientContent is responsible for generating a 
     * clone of the content then adding extra parameters onto it.
     * 
     * @param live notification
     * @param context
     * @return Commodity with fields based on presentation script.
     */  
    private static NotificationCommodity getMessageContent(LiveNotification live, NotificationEventContext context) {
      DeviceNotification device = context.getNotificationService().castToDeviceNotification(live.getParent());
      SourceNotification source = live.getRoot();
      
      NotificationCommodity content = null;
      
      // If the event is an application message or the source notification contains
      // a presentation script for the device type, then build the content from the script
      // to get dynamic variables filled in.
      if (live.getEvent().isApplicationMessage() || source.retrievePresentationScript(live.getDeviceType()) != null) {
        content = device.generateDeviceContent(context, device.getDevice(), live.getDeviceType());
      }
      
      // If the scripts generated fields then return them. Otherwise, fall back
      // to using content defined in the SourceNotification.
      if(isContentDefined(content)){
        return content;
      }
      
      // Falls back to per-device-type content, then to generic content, then to an empty
      // commodity, so this method never returns null.
      content = source.getDeviceContent() != null ? source.getDeviceContent().get(live.getDeviceType()) : null;
      if(isContentDefined(content)){
        return content;
      }
      
      content = source.getGenericContent();
      if(isContentDefined(content)){
        return content;
      }
      
      return new NotificationCommodity();
    }
    
    /**
     * Determine whether content fields have been defined.
     * @param content Commodity fields to check
     * @return
     */
    private static boolean isContentDefined(NotificationCommodity content){
      // Content without a "message" field counts as undefined even if it holds other fields.
      return (content != null && content.fieldExists("message"));
    }

    /**
     * Merges simple responses into the device content to generate the list of message
     *  responses that will be sent to the recipient.  This calls into the simple response
     *  service to determine which responses are available for a given SMS message.
     * @param deviceContent
     * @param live
     * @param context
     * @param recipientDevice
     */
    private static void addSimpleResponseContent(NotificationCommodity deviceContent, LiveNotification live, NotificationEventContext context,
    		TextPhoneDevice recipientDevice) {
    	
        List<String> choices = deviceContent.getStringListValue("choices");
    
        // Get the phone number in the proper format for cross-checking with simple response service
        DevicePhoneNumberProcessor pProcessor = new DevicePhoneNumberProcessor(
    	          context.getDeviceService(),context.getLocaleService());
        
        // The number is formatted the same way the CNS content uses, so the simple response
        // service can match it against its tracking.
        String phoneNumber = pProcessor.calculatePhoneNumber(false, recipientDevice, recipientDevice.getGlobalPIN().toString());   
        DeviceNotification device = context.getNotificationService().castToDeviceNotification(live.getParent());
        
        logger.debug(LogMessages.MAPPING_SIMPLE_RESPONSES_FOR_NTFN, phoneNumber, choices.toString(), device.getId());
        // Cross-check against mapped integration simple response tracking
        List<String> simpleResponseChoices = context.getSimpleResponseService()
        	   .getNextResponseChoicesForNumber(phoneNumber, device.getId(), live.getEventId(), choices);
        
        logger.debug(LogMessages.SIMPLE_RESPONSES_RETURNED_FOR_NTFN, phoneNumber, simpleResponseChoices.toString(), device.getId());        
        // Add the choices determined above
        deviceContent.addData("simple_response_choices", simpleResponseChoices);
    }

    /**
     * Adds content into commodity for transient voice notification.
     * @param deviceContent NotificationCommodity
     * @param live LiveNotification
     */
    private static void addVoiceContent(NotificationCommodity deviceContent, @NotNull LiveNotification live){
      
    	if (live.getEvent().getScriptPackageVersion() == null) {
            logger.warn("No ScriptPackageVersion for event {0}", live.getEventId());    	    
    	}
    	
      // A missing script package version is logged above and sent as id 0 rather than failing the
      // notification.
      long packageId = (live.getEvent().getScriptPackageVersion() == null)
    		  ? 0 
    		  : live.getEvent().getScriptPackageVersion().getId();
      
      // The key is spelled "csverionid" as the consumer reads it; changing the spelling would
      // break that lookup.
      deviceContent.addData("csverionid", packageId);
    }
    
    /**
     * Gets the UUID of the person from this live notification.
     * @param live LiveNotification
     * @return String person uuid
     */
    private static String getPersonUuidFromLive(LiveNotification live) {
      // Returns an empty string, never null, when there is no grandparent person notification or
      // it has no person, so the recipient UUID is always set.
      if (live.getParent() != null && live.getParent().getParent() != null 
          && live.getParent().getParent() instanceof PersonNotification) {
    		
    		PersonNotification pn = (PersonNotification) live.getParent().getParent();
    		
    		return (pn.getPerson() != null) ? pn.getPerson().getUuid() : "";
    	}
    	return "";
    }
    
    private static CnsNotificationContent createCnsContent
    (LiveNotification live, NotificationEventContext context, long senderNodeId){
        
        DeviceNotification deviceNotification = (DeviceNotification)live.getParent();
        Device device = deviceNotification.getDevice();
        
        // The delivery provider may be a Hibernate proxy; it is unproxied first so the cast to
        // CNSServiceProvider sees the real class.
        CNSServiceProvider provider = (CNSServiceProvider) HibernateInitializationUtility.
                initializeAndUnproxy(live.getDeliveryProvider());
        CnsNotificationContent content = new CnsNotificationContent();

        content.setSenderUserId(live.getEvent().getSender());
      
        // The recipient is the person owning the parent person notification, if any.
        content.setRecipientUUID(getPersonUuidFromLive(live));

        // Create the live content, which is the heart and soul
        //  of the commodity content
        NotificationCommodity commodity = generateTransientContent(live, context);
        content.setCommodity(commodity);
           
        // This is the live notification ID, which allows us to bounce between
        // the CNS system and Apex.
        content.setNotificationId(live.getId());
      
        content.setDeviceType(device.getType());

        // Add in the device choices to the content.
        List<CNSChoice> choices = getCnsResponseContent(commodity, live, context, provider.getCallbackUrl());
        List<Map<ResponseChoice.Field, CNSChoice>> choiceResult = new ArrayList<Map<ResponseChoice.Field, CNSChoice>>();
        
        // Email devices show each choice as a description, while every other device type takes it
        // as a text response.
        for (CNSChoice choice : choices){
            Map<ResponseChoice.Field, CNSChoice> f = new HashMap<ResponseChoice.Field, CNSChoice>();
            if(device.getType() == DeviceType.EMAIL){
                f.put(ResponseChoice.Field.DESCRIPTION, choice);
            } else {
                f.put(ResponseChoice.Field.TEXT_RESPONSE, choice);
            }
            choiceResult.add(f);
        }
        content.setResponses(choiceResult);
        
        // Where to send the notification, email or phone number.
        if(device instanceof TextPhoneDevice){
            TextPhoneDevice tdevice = (TextPhoneDevice)device;

            // Get the phone number in the proper format to be used
            DevicePhoneNumberProcessor pProcessor = new DevicePhoneNumberProcessor(
                context.getDeviceService(),context.getLocaleService());
            content.setDevice(pProcessor.calculatePhoneNumber(false, tdevice,
                device.getGlobalPIN().toString()));
        } else {
            // For non-text devices the global PIN itself is the delivery address, for example an
            // email address.
            content.setDevice(device.getGlobalPIN().toString());
        }
        
        
        // The name of the provider this notification is sent using.  
        content.setProvider(provider.getUserServiceProviderName());
        
        // Whenever we send a notification with CNS, we set up all 3 callbacks (delivery status, responses, and status)
        //   so that CNS can report the state of the notification back to Apex.
        content.addOrReplaceCallback(CnsCallbackUrlBuilder.buildCallbackUrl(live.getId(), 
                senderNodeId, 
                new NotificationCallbackItem(NotificationCallbackItem.TYPE.DELIVERYSTATUS, provider.getCallbackUrl())));
        content.addOrReplaceCallback(CnsCallbackUrlBuilder.buildCallbackUrl(live.getId(),
                senderNodeId,
                new NotificationCallbackItem(NotificationCallbackItem.TYPE.RESPONSE, provider.getCallbackUrl())));
        
        content.addOrReplaceCallback(CnsCallbackUrlBuilder.buildCallbackUrl(live.getId(),
              senderNodeId,
              new NotificationCallbackItem(NotificationCallbackItem.TYPE.STATUS, provider.getCallbackUrl())));
        
        // These 2 together mark the domain (category) that CNS assigns to this
        //  notification.  We default to the domain name from the event itself, 
        //  but this is changed for application messages.
        String engineName = "quabeLor Event Domain";
        String formName = live.getEvent().getDomainName();
       
        // Chooses the engine name and form name based on the application message type.
        if (live.getEvent().isApplicationMessage()) {
            SystemMessageType stype = live.getEvent().getSystemMessageType();
            // Typed system messages take engine and form names from their type; plain application
            // messages, including SYSTEM_MESSAGE and a null type, use the application name and
            // message panel name.
            if (stype != null && stype != SystemMessageType.SYSTEM_MESSAGE) {
              	engineName = stype.getEngineName();
               	formName = stype.getFormName();               	                
               } else {
               	// for plain application messages, use event application name as engine name and dataset name as form name
               	engineName = live.getEvent().getApplicationName();
               	formName = live.getEvent().getMessagePanelName(); 
               }
        }     
        content.setEngineName(engineName);
        content.setFormName(formName);
        
        // clientId of the CNS account configured on the user service provider.
        content.setClientId(deviceNotification.getUserServiceProvider().getClientId());

        // Set the language for this notification, defaulting to English.      
        
        content.setLanguageCode(device.getOwner().getPreferredLanguage() != null 
                ? device.getOwner().getPreferredLanguage().getCode() 
                : "en");
        return content;
    }
    
    /**
     * Creates a List of CNSChoices which have all of the encripted
     *  answers set up so that CNS knows the processing callback to send
     *   it back to as well as what user is responding to the question.
     * @param deviceContent
     * @param live
     * @param context
     * @param callbackUrl
     * @return
     */
    private static List<CNSChoice> getCnsResponseContent(NotificationCommodity deviceContent, final LiveNotification live,
            final NotificationEventContext context, final String callbackUrl) {

        List<String> choices = deviceContent.getStringListValue("choices");
        Transformer transformer = new Transformer() {
            @Override
            public Object transform(Object o) {
                String cs = (String)o;
                CNSChoice xc = new CNSChoice();
                xc.setValue(cs);
                
                // For the time being, we are simply using the semicolon delimited
                //   form to pass the info to the method.
                StringBuilder parameters = new StringBuilder();
                parameters.append(live.getId());
                parameters.append(";");
                parameters.append(cs);
                // Each choice gets its own URL alias on the callback URL, so the response link
                // identifies both the notification and the selected answer without exposing them
                // directly.
                xc.setEncriptedResponse(context.getUrlAliasService().
                        createURLAliasForResponse(callbackUrl,"response",parameters.toString()).getTargetUrl());
                return xc;
            }
            
        };
        
        List<CNSChoice> result = new ArrayList<CNSChoice>();
        
        // Choices keep their order, so the responses list matches the order of "choices" in the
        // content.
        CollectionUtils.collect(choices, transformer, result);
        
        return result;
    }
    
    
    private static void addTwilioTrialFields(Organization org, NotificationEventContext context, RegistrationTrial trial, NotificationCommodity commodity) {
    	
	    //Getting original, non-trial protocol provider for twilio
		String companyName = org.getName();
		// Sub-account credentials travel with the content, so a live notification that is later
		// re-targeted to another provider or device can still use the trial Twilio account.
		commodity.addData("accountSid", trial.getSubAccountSid());
		commodity.addData("accountToken", trial.getSubAccountToken());
		commodity.addData("accountCallerId", trial.getSubAccountCallerId());
		// The name of the non-trial protocol provider comes from a company constant; if no
		// provider has that name, smsStatusCallback is left out.
		ProtocolServiceProvider existingProtocolProvider = context.getProtocolProviderService()
				.getProtocolServiceProviderByName(context.getCompanyConstantService()
						  .getConstantValue(org.getId(), ConstantKey.VIRAL_TRIAL_TWILIO_SMS_PROT_PROV_NAME));		
		if (existingProtocolProvider != null)
		{   			
		   	// A lazy Hibernate proxy does not pass instanceof CNSServiceProvider itself, so its
		   	// implementation is checked and unwrapped first; a provider of any other type adds no
		   	// callback.
		   	if( existingProtocolProvider instanceof HibernateProxy && ((HibernateProxy)existingProtocolProvider).getHibernateLazyInitializer().getImplementation() instanceof CNSServiceProvider){
	        	commodity.addData("smsStatusCallback", getTwilioSMSCallbackUrl(companyName, ((CNSServiceProvider)((HibernateProxy)existingProtocolProvider).getHibernateLazyInitializer().getImplementation()).getUrl()));
	        } else if (existingProtocolProvider instanceof CNSServiceProvider ){
	        	commodity.addData("smsStatusCallback", getTwilioSMSCallbackUrl(companyName, ((CNSServiceProvider)existingProtocolProvider).getUrl()));
	        }  		
		}
    }
    
    static boolean trialUsesTwilioSubAccount(RegistrationTrial trial, NotificationEventContext context)
    {
	    if (trial != null && trial.isCompleted()) {    	    
	    	return context.getOrganizationService().isTrialUsingTwilioSubaccount(trial);
	    } 	
	    return false;
    }
}
