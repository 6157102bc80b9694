/*
 * Resolves named constant values for event domains through a three-step fallback: a constant
 * stored on the event domain, then a company constant, then the global default from
 * GlobalConstantsService. The two getConstantValue overloads share this chain. One starts from an
 * EventDomain it is given, and the other first loads the Event by id and takes the domain and
 * company from it. The remaining methods pass straight to EventDomainConstantDAO to create, look
 * up, list, save and delete constants. All four collaborators are injected through setters and
 * must be set before use.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.EventDomainConstantDAO;
import com.mitebex.apex.model.CompanyConstant;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.EventDomainConstant;
import com.mitebex.apex.model.EventDomainConstantImpl;
import com.mitebex.apex.model.event.Event;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.EventDomainConstantService;
import com.mitebex.apex.services.view.GlobalConstantsService;

import java.util.List;

import org.apache.commons.lang3.EnumUtils;

/**
 * Implementation of the EventDomainConstantService interface
 */
public class EventDomainConstantServiceImpl extends AlarmPointObject implements EventDomainConstantService {
  private EventDomainConstantDAO eventDomainConstantDAO;
  private CompanyConstantService companyConstantService;
  private GlobalConstantsService globalConstantService;
  /**
   * Only the event-id overload of getConstantValue uses this DAO, and it reads the field directly
   * instead of through a getter.
   */
  private EventDAO eventDAO;

  /**
   * {@inheritDoc}
   */
  @Override
  public EventDomainConstant createEventDomainConstant() {
    // Builds a new unsaved instance; it is stored only when passed to
    // saveOrUpdateEventDomainConstant.
    return new EventDomainConstantImpl();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventDomainConstant getEventDomainConstantById(long id) {
    return getEventDomainConstantDAO().getEventDomainConstantById(id);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public EventDomainConstant getEventDomainConstant(String constantName, long eventDomainId) {
    return getEventDomainConstantDAO().getEventDomainConstantByName(constantName, eventDomainId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getConstantValue(EventDomain eventDomain, String constantName) {
    // Same three-step fallback as the overload below, starting from a domain the caller already
    // holds.
    EventDomainConstant eventDomainConstant =
        getEventDomainConstantDAO().getEventDomainConstantByName(constantName, eventDomain.getId());

    // A constant defined on the domain itself takes priority over any company or global value.
    if (eventDomainConstant != null) {
      return eventDomainConstant.getValue();
    }

    // EnumUtils.getEnum returns null when the name matches no ConstantKey, and also for a null
    // name. Such names skip the company level and go straight to the global lookup.
    ConstantKey key = (ConstantKey) EnumUtils.getEnum(ConstantKey.class, constantName);

    if (key != null) {
      // get company constant from constant service
      CompanyConstant companyConstant =
          getCompanyConstantService().getCompanyConstant(eventDomain.getOrganization().getId(), key);

      if (companyConstant != null) {
        return companyConstant.getValue();
      }
    }

    // if the constant is still not found, return the global default constant
    return getGlobalConstantService().getGlobalConstantValue(constantName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getConstantValue(long eventId, String constantName) {
    // Get event
    Event event = eventDAO.getEvent(eventId);

    // With no event there is no domain or company to consult, so after the warning only the global
    // lookup below is tried.
    if (event == null) {
      getLogger().warn("Failed to retrieve event with event id " + eventId);
    } else {
      // A missing domain only skips the domain-level lookup; the company level is still tried
      // using the event's own company id.
      if (event.getDomain() == null) {
        getLogger().warn("Failed to retrieve event domain with event id " + eventId);
      } else {
        EventDomainConstant eventDomainConstant =
            getEventDomainConstantDAO().getEventDomainConstantByName(constantName, event.getDomain().getId());

        if (eventDomainConstant != null) {
          return eventDomainConstant.getValue();
        }
      }

      ConstantKey key = (ConstantKey) EnumUtils.getEnum(ConstantKey.class, constantName);

      if (key != null) {
        // get company constant from constant service
        CompanyConstant companyConstant = getCompanyConstantService().getCompanyConstant(event.getCompanyId(), key);

        if (companyConstant != null) {
          return companyConstant.getValue();
        }
      }
    }

    // if the constant is still not found, return the global default constant
    return getGlobalConstantService().getGlobalConstantValue(constantName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<EventDomainConstant> getEventDomainConstantsByEventDomain(EventDomain eventDomain) {
    return getEventDomainConstantDAO().getEventDomainConstantsByEventDomain(eventDomain);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void saveOrUpdateEventDomainConstant(EventDomainConstant constant) {
    getEventDomainConstantDAO().saveOrUpdate(constant);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void removeEventDomainConstant(EventDomainConstant constant) {
    getEventDomainConstantDAO().delete(constant);
  }

  private EventDomainConstantDAO getEventDomainConstantDAO() {
    return eventDomainConstantDAO;
  }

  public void setEventDomainConstantDAO(EventDomainConstantDAO eventDomainConstantDAO) {
    this.eventDomainConstantDAO = eventDomainConstantDAO;
  }

  private CompanyConstantService getCompanyConstantService() {
    return companyConstantService;
  }

  public void setCompanyConstantService(CompanyConstantService companyConstantService) {
    this.companyConstantService = companyConstantService;
  }

  private GlobalConstantsService getGlobalConstantService() {
    return globalConstantService;
  }

  public void setGlobalConstantService(GlobalConstantsService globalConstantService) {
    this.globalConstantService = globalConstantService;
  }

  public void setEventDAO(EventDAO eventDAO) {
    this.eventDAO = eventDAO;
  }
}
