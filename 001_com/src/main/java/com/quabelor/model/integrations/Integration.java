/*
 * Abstract base model for an integration owned by an application, holding its identity, type,
 * operation, authentication, script and delivery settings. The static classForTypeAndOperation
 * picks the concrete subclass to build for a type and operation pair. setType keeps the two
 * inbound types limited to InboundIntegration objects. Operation values are normalised so that
 * OUTBOUND_CALLBACK becomes RUN_SCRIPT on both write and read. Most other members are plain
 * accessors with no validation.
 */
package com.quabelor.model.integrations;

import com.mitebex.apex.model.AuditableModelObject;
import com.quabelor.reb.helper.AbstractModelWithId;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public abstract class Integration extends AbstractModelWithId implements AuditableModelObject {
	
    private static final long serialVersionUID = 2709983804150976816L;

    public static final String NAME_FIELD_ID = 			        "webhookName";
    public static final String ENVIRONMENT_FIELD_ID = 	                "webhookEnvironment";
    public static final String ACTION_FIELD_ID = 		        "webhookAction";
    public static final String SCRIPT_FIELD_ID = 		        "webhookScript";
    public static final String FORM_FIELD_ID = 		                "webhookForm";
    
    /**
     * Length limits for the name and form values; the setters here do not check them, so callers
     * must enforce them.
     */
    public static final int NAME_MAX_CHARS = 2000;
    public static final int FORM_MAX_CHARS = 36;
    
    
    private long applicationId;
    private UUID uuid;
    private String name;
    protected IntegrationEnvironment executionEnvironment;
    protected IntegrationOperation operation;
    protected IntegrationType type;
    /**
     * Starts as NONE rather than null, so getAuthType returns NONE until a caller sets something
     * else.
     */
    protected IntegrationAuthenticationType authType = IntegrationAuthenticationType.NONE;
    private String mainMethod;

    /**
     * New integrations start deployed; a caller must set false explicitly to create one that is
     * not.
     */
    private boolean deployed = true;
    private UUID defaultFormUuid;
    private String integrationScript;
    private Long webUpdated;
    private boolean floodControl;
    private Date legacyAuthExpiry;
    /**
     * Has no default, so getAgentsUuid returns null until it is set; the setter keeps the given
     * map by reference and does not copy it.
     */
    private Map<UUID, String> agentsUuid;
    private IntegrationCreatedBy createdBy;
    private IntegrationScriptStep integrationScriptStep;
    private String triggerId;

    /* Integration Scripts support. */
    private List<IntegrationScriptStep> integrationScriptSteps = new ArrayList<IntegrationScriptStep>();

    /**
     * Maps a type and operation to the concrete class to build. Both inbound types give
     * InboundIntegration and OUTBOUND_WEBHOOK chooses by operation. Any other type, including
     * null, throws IllegalArgumentException.
     */
    @SuppressWarnings("unchecked")
	public static Class<? extends Integration> classForTypeAndOperation(IntegrationType type, IntegrationOperation operation){
    	if (type == IntegrationType.INBOUND_WEBHOOK || type == IntegrationType.INBOUND_EMAIL) {
    		return InboundIntegration.class;
    	} else if (type == IntegrationType.OUTBOUND_WEBHOOK) {
    		// Only SEND_WEBHOOK and SEND_TO_IA have their own classes; OUTBOUND_WEBHOOK with
    		// RUN_SCRIPT or with a null operation falls through to OutboundIntegration.
    		if (operation == IntegrationOperation.SEND_WEBHOOK)
    			return SendWebhookIntegration.class;
    		else if (operation == IntegrationOperation.SEND_TO_IA)
    			return SendToIaIntegration.class;
    		return OutboundIntegration.class;
    	} else {
    		throw new IllegalArgumentException(
    				String.format("No valid Integration class defined for type %s and operation %s", type,operation));
    	}
    }
   
	public long getApplicationId() {
		return applicationId;
	}

	public void setApplicationId(long applicationId) {
		this.applicationId = applicationId;
	}

	public UUID getDefaultFormUuid() {
		return defaultFormUuid;
	}

	public void setDefaultFormUuid(UUID defaultFormUuid) {
		this.defaultFormUuid = defaultFormUuid;
	}
	
    public boolean isDeployed() {
		return deployed;
	}

	public void setDeployed(boolean deployed) {
		this.deployed = deployed;
	}

	public String getIntegrationScript() {
		return integrationScript;
	}

	public void setIntegrationScript(String integrationScript) {
		this.integrationScript = integrationScript;
	}

	public IntegrationEnvironment getExecutionEnvironment() {
		return executionEnvironment;
	}

	public void setExecutionEnvironment(IntegrationEnvironment executionEnvironment) {
		this.executionEnvironment = executionEnvironment;
	}

	public IntegrationOperation getOperation() {
        // The field is protected, so a subclass can set OUTBOUND_CALLBACK without going through
        // the setter; the getter rewrites the field in place, so callers only ever see RUN_SCRIPT.
        if (operation == IntegrationOperation.OUTBOUND_CALLBACK) {
            operation = IntegrationOperation.RUN_SCRIPT;
        }
        return operation;
    }

    public void setOperation(IntegrationOperation operation) {
        // OUTBOUND_CALLBACK is stored as RUN_SCRIPT; any other value, including null, is stored
        // unchanged.
        if (operation == IntegrationOperation.OUTBOUND_CALLBACK) {
            this.operation = IntegrationOperation.RUN_SCRIPT;
        } else {
            this.operation = operation;
        }

    }
	
	public String getMainMethod() {
		return mainMethod;
	}

	public void setMainMethod(String mainMethod) {
		this.mainMethod = mainMethod;
	}

	public String getName() {
        return name;
    }

    public void setName(String name) {
        // Trims surrounding whitespace, so " Orders " is stored as "Orders"; null stays null and a
        // blank name becomes the empty string.
        this.name = name != null ? name.trim() : name;
    }

    public UUID getUuid() {
		return uuid;
	}

	public void setUuid(UUID uuid) {
		this.uuid = uuid;
	}

	public IntegrationType getType() {
        return type;
    }

    public void setType(IntegrationType type) {
        // The change is allowed when this object is an InboundIntegration, or when the new type is
        // neither inbound type; null counts as allowed. For example, a non-inbound subclass
        // calling setType(INBOUND_EMAIL) throws, while
        // InboundIntegration.setType(OUTBOUND_WEBHOOK) succeeds.
        if (this instanceof InboundIntegration || 
                !(type == IntegrationType.INBOUND_WEBHOOK || type == IntegrationType.INBOUND_EMAIL)) {
            this.type = type;
        } else {
            throw new IllegalArgumentException(String.format("Cannot set integration type %s. Because the class of object is InboundIntegration", type));
        }
    }

    public IntegrationAuthenticationType getAuthType() {
        return authType;
    }

    public void setAuthType(IntegrationAuthenticationType authType) {
        this.authType = authType;
    }

    @Override
    public Long getWebUpdated() {
        return webUpdated;
    }

    @Override
    public void setWebUpdated(Long webUpdated) {
        this.webUpdated = webUpdated;
    }

    public boolean isFloodControl() {
		return floodControl;
	}

    public IntegrationCreatedBy getCreatedBy() {
		return createdBy;
	}

    public void setCreatedBy(IntegrationCreatedBy createdBy) {
		this.createdBy = createdBy;
	}

    public void setFloodControl(boolean floodControl) {
		this.floodControl = floodControl;
	}

    public Date getLegacyAuthExpiry() {
		return legacyAuthExpiry;
	}

	public void setLegacyAuthExpiry(Date legacyAuthExpiry) {
		this.legacyAuthExpiry = legacyAuthExpiry;
	}

	public Map<UUID, String> getAgentsUuid() {
		return agentsUuid;
	}

	public void setAgentsUuid(Map<UUID, String> agentsUuid) {
		this.agentsUuid = agentsUuid;
	}

	public List<IntegrationScriptStep> getIntegrationScriptSteps() {
		return integrationScriptSteps;
	}

    public void setIntegrationScriptSteps(List<IntegrationScriptStep> integrationScriptSteps) {
        // Empties the currently held list before swapping in the new one, so any caller still
        // holding the old list sees it cleared; passing null leaves the field null.
        this.integrationScriptSteps.clear();
        this.integrationScriptSteps = integrationScriptSteps;
    }

    public IntegrationScriptStep getIntegrationScriptStep() {
		return integrationScriptStep;
	}

	public void setIntegrationScriptStep(IntegrationScriptStep integrationScriptStep) {
		this.integrationScriptStep = integrationScriptStep;
	}

	public String getTriggerId() {
		return triggerId;
	}

	public void setTriggerId(String triggerId) {
		this.triggerId = triggerId;
	}

}
