/*
 * Declares the operations of the scenario layer. These cover creating, updating, merging, deleting
 * and looking up scenarios, and the device filter, option handling and sender overrides of each
 * scenario. They also cover permission checks and edits for persons and roles, and reading and
 * copying default attachments. RebScenarioServerSideValidator depends only on this contract and
 * calls isScenarioNameUnique while it validates a name.
 */
package com.quabelor.reb.services.scenario;

import com.mitebex.apex.model.Person;
import com.quabelor.reb.client.deploy.DeviceFilter;
import com.quabelor.reb.client.deploy.OptionHandling;
import com.quabelor.reb.client.deploy.SenderOverrides;
import com.quabelor.reb.client.panel.PanelSection;
import com.quabelor.reb.client.reporting.EventAttachmentDTO;
import com.quabelor.reb.client.scenario.RebScenario;
import com.quabelor.reb.client.scenario.RebScenarioDeviceFilter;
import com.quabelor.reb.client.scenario.RebScenarioOptionHandling;
import com.quabelor.reb.client.scenario.RebScenarioPermission;
import com.quabelor.reb.client.scenario.RebScenarioSenderOverrides;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.userupload.UploadPathing;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <code>RebScenarioService</code> defines the contract for what a service impl
 * must supply.
 *
 */
public interface RebScenarioService {

	/**
	 * Retrieves the rebScenarios associated with an owner id.
	 *
	 * @param ownerId
	 *            The id of the owner that we want to pull the scenarios for.
	 * @return the list of RebScenario instances associated with an owner id.
	 */
	List<RebScenario> retrieveRebScenarios(long ownerId);

	void createOrUpdateRebScenario(RebScenario rebScenario) throws ValidationException;

	/**
	 * Both save overloads declare ValidationException. This one also takes the device filter,
	 * option handling, sender overrides and two default-attachment arguments.
	 */
	void createOrUpdateRebScenario(RebScenario rebScenario, DeviceFilter devices, OptionHandling options,
			SenderOverrides senders, boolean saveDefaultAttachments, long defaultAttachmentsId)
			throws ValidationException;

	void deleteScenario(GwtFriendlyUuid scenarioId);

	RebScenario getScenarioById(GwtFriendlyUuid scenarioId);

	/**
	 * The DAO getter and setter let the data access object be supplied from outside the
	 * implementation.
	 */
	RebScenarioDAO getRebScenarioDAO();

	void setRebScenarioDAO(RebScenarioDAO rebScenarioDAO);

	/**
	 * The server-side validator calls this for each non-empty scenario name and adds
	 * NAME_ALREADY_IN_USE when it returns false.
	 */
	boolean isScenarioNameUnique(RebScenario scenario);

	void updateScenarioOrder(RebScenario scenario, short order);

	long getRebScenarioCount(long vendorProfileId);

	RebScenarioDeviceFilter retrieveDeviceFilterByScenarioId(GwtFriendlyUuid scenarioId);

	List<RebScenario> retrieveRebScenariosForUser(long vendorProfileId, Person person);

	RebScenarioOptionHandling retrieveOptionHandlingByScenarioId(GwtFriendlyUuid scenarioId);

	RebScenarioSenderOverrides retrieveSenderOverridesByScenarioId(GwtFriendlyUuid scenarioId);
	List<RebScenarioPermission> getRebScenarioPermissions(GwtFriendlyUuid rebScenarioId);
	boolean hasBuildApplicationPermission(Person person);
	void addRebScenarioPermission(RebScenarioPermission rebScenarioPermission);
	boolean hasScenarioInitiatorPermission(Long messagePanelId, Person person);
	/**
	 * The person comes first and the scenario id second, the reverse of the order in
	 * RebScenarioPermissionDAO.hasScenarioSuperPermission.
	 */
	boolean hasScenarioSuperPermission(Person person, GwtFriendlyUuid scenarioId);
	void addRebScenarioForPerson(GwtFriendlyUuid rebScenarioId, Person person);
	void deleteOrphanesScenarioPropertyValues(long ownerId);
	boolean isPropertyInUseByScenarios(long rebMessagePanelId, long scenarioPropertyId);
	void mergeScenario(RebScenario rebScenario);
	/**
	 * The set is the complete list of permissions wanted for the scenario, in the form
	 * RebScenarioPermissionDAO.saveScenarioPermissions takes.
	 */
	void saveScenarioPermissions(GwtFriendlyUuid rebScenarioId,Set<RebScenarioPermission> rebScenarioPermissions);
	/**
	 * This check targets one scenario, while hasScenarioInitiatorPermission takes a message panel
	 * id.
	 */
	boolean hasScenarioSpecificInitiatorPermission(GwtFriendlyUuid scenarioId, Person person);
	Map<Long, String> getTextPropertyRecordingPhrase(
			GwtFriendlyUuid scenarioId, List<Long> scenarioPropertyIds);
	boolean isPanelSectionInUseByScenarios(PanelSection panelSection);
	String getScenarioNameById(GwtFriendlyUuid scenarioId);
	List<EventAttachmentDTO> retrieveDefaultAttachments(Long vendorProfileId, GwtFriendlyUuid messagePanelId);
	/**
	 * This overload adds a file name to the vendor profile and message panel arguments of the
	 * first one.
	 */
	List<EventAttachmentDTO> retrieveDefaultAttachments(Long vendorProfileId, GwtFriendlyUuid messagePanelId, String fileName);
	String copyDefaultAttachmentsForNotification(Long vendorProfileId, GwtFriendlyUuid messagePanelId , UploadPathing pathing, String fileName);



}
