/*
 * Creates, lists, deletes and postpones a person's alerts, with all storage done through AlertDAO.
 * generateAlerts first deletes expired alerts, then walks every stored rule. For each rule that
 * applies, it clears invalidated license alerts and fetches the generator bean named by the rule
 * from the BeanFactory. It saves whatever alerts that generator returns. Both setBeanFactory and
 * setAlertDAO must have run before generateAlerts is called.
 */
package com.mitebex.apex.services.alert;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.AlertDAO;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.alert.Alert;
import com.mitebex.apex.model.alert.AlertGenerator;
import com.mitebex.apex.model.alert.AlertGeneratorRule;
import com.mitebex.apex.model.alert.GeneratorRuleCondition;

import java.util.Collection;
import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

public class AlertServiceImpl implements AlertService, BeanFactoryAware {

    private AlertDAO alertDAO;

    private BeanFactory factory;

    @Override
    public void setBeanFactory(final BeanFactory factory) throws BeansException {
        this.factory = factory;
    }

    public void setAlertDAO(final AlertDAO alertDAO) {
        this.alertDAO = alertDAO;
    }

    @Override
    public void generateAlerts(final Person person) {

        // Runs before any rule is checked, so the counts taken in applies see the alerts as they
        // are after this call.
        alertDAO.deleteExpiredAlerts(person);

        List<AlertGeneratorRule> rules = alertDAO.retrieveRules();

        for (AlertGeneratorRule rule : rules) {
            if (applies(rule, person)) {
                // Called only for rules that apply, and before the generator runs.
                deleteInvalidated(rule, person);
                // A bean that is not an AlertGenerator causes a ClassCastException here.
                AlertGenerator generator = (AlertGenerator) factory.getBean(rule.getGeneratorBeanName());
                List<Alert> alerts = generator.createAlerts(person, rule);
                // Empty results are skipped, so no empty save reaches the DAO.
                if (!alerts.isEmpty()) {
                    alertDAO.save(alerts);
                }
            }
        }
    }

    private void deleteInvalidated(AlertGeneratorRule rule, Person person) {
        if (rule.getCondition().contains(GeneratorRuleCondition.ON_LICENSE)) {
            alertDAO.deleteInvalidLicenseAlerts(person, rule.getGeneratorBeanName(), rule.getLicenseHash());
        }
    }

    /**
     * Every condition must pass, and the loop stops at the first failure. A rule with no
     * conditions passes this stage. The rule's duplication behaviour then decides the result.
     */
    private boolean applies(AlertGeneratorRule rule, Person person) {
        boolean applies = true;
        for (GeneratorRuleCondition condition : rule.getCondition()) {
            switch (condition) {
                case ON_ROLE:
                    Collection<AdministrativeGroup> roles = person.getAdminAdministrativeGroups();
                    boolean hasAnyRole = false;
                    for (AdministrativeGroup role : roles) {
                        if (role.getId() == rule.getRoleId()) {
                            hasAnyRole = true;
                            break;
                        }
                    }
                    // A person with no admin groups fails the ON_ROLE condition.
                    applies = hasAnyRole;
                    break;
                case ON_LICENSE:
                    applies = true;
                    break;
            }
            if (!applies) {
                break;
            }
        }

        // if condition failed, proceed no further.
        if (applies) {
            // Under IGNORE, one existing alert (count 1) blocks the rule for good. KEEP_ONE_ACTIVE
            // counts only non-deleted alerts, so once the user deletes that alert the count is 0
            // and the rule generates again.
            switch (rule.getDuplicationBehaviour()) {
                case GENERATE:
                    return true;
                case IGNORE:
                    long count = alertDAO.countAlerts(person, rule.getGeneratorBeanName(), rule.getRoleId(), rule.getLicenseHash());
                    return count == 0;
                case KEEP_ONE_ACTIVE:
                    long activeCount = alertDAO.countNonDeletedAlerts(person, rule.getGeneratorBeanName(), rule.getRoleId(), rule.getLicenseHash());
                    return activeCount == 0;
            }
            // Reached only if the duplication behaviour matches none of the three cases.
            throw new IllegalArgumentException("Un-possible!  Darned java compiler...");
        }

        return false;
    }

    @Override
    public List<Alert> retrieveActiveAlerts(Person person) {
        return alertDAO.retrieveActiveAlerts(person);
    }

    @Override
    public void deleteAlert(Long id, Person owner) {
        alertDAO.deleteAlert(id, owner);
    }

    @Override
    public void postponeAlert(Long id, Person owner, int daysToPostpone) {
        alertDAO.postponeAlert(id, owner, daysToPostpone);
    }

}
