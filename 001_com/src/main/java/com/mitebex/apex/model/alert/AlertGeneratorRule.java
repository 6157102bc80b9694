/*
 * Holds an alert generator rule: the bean name of the generator to use, its conditions, how
 * duplicates are handled, a role id and a license hash. The conditions can also be read and
 * written as one pipe-separated string of condition names, which keeps the set and its text form
 * in step.
 */
package com.mitebex.apex.model.alert;

import java.util.HashSet;
import java.util.Set;

public class AlertGeneratorRule {
    private Long id;
    private String generatorBeanName;
    private Set<GeneratorRuleCondition> condition;
    private DuplicationBehaviour duplicationBehaviour;
    private Long roleId;
    private String licenseHash;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGeneratorBeanName() {
        return generatorBeanName;
    }

    public void setGeneratorBeanName(String generatorBeanName) {
        this.generatorBeanName = generatorBeanName;
    }

    public Set<GeneratorRuleCondition> getCondition() {
        return condition;
    }

    public void setCondition(Set<GeneratorRuleCondition> condition) {
        this.condition = condition;
    }

    public String getPipedConditions() {
        // Joins the names with "|", e.g. ON_LICENSE|ON_ROLE. The order follows the set's iteration
        // order, and null conditions give an empty string.
        StringBuilder pipedConditions = new StringBuilder();
        if(condition != null) {
            for(GeneratorRuleCondition subCondition : condition) {
                if(pipedConditions.length() > 0) {
                    pipedConditions.append("|");
                }
                pipedConditions.append(subCondition);
            }
        }
        return pipedConditions.toString();
    }

    public void setPipedConditions(String pipedConditions) {
        // A null argument leaves the current conditions untouched; any other string replaces them,
        // and an empty string leaves an empty set.
        if(pipedConditions != null) {
            condition = new HashSet<GeneratorRuleCondition>();
            // The pipe is escaped because split takes a regular expression. Empty segments, as in
            // "||", are skipped, duplicates collapse in the set, and an unknown name throws
            // IllegalArgumentException.
            for(String subCondition : pipedConditions.split("\\|")) {
                if(subCondition != null && !subCondition.isEmpty()) {
                    condition.add(GeneratorRuleCondition.valueOf(subCondition));
                }
            }
        }
    }

    public DuplicationBehaviour getDuplicationBehaviour() {
        return duplicationBehaviour;
    }

    public void setDuplicationBehaviour(DuplicationBehaviour duplicationBehaviour) {
        this.duplicationBehaviour = duplicationBehaviour;
    }

    public Long getRoleId() {
        return roleId;
    }

    public void setRoleId(Long roleId) {
        this.roleId = roleId;
    }

    public String getLicenseHash() {
        return licenseHash;
    }

    public void setLicenseHash(String licenseHash) {
        this.licenseHash = licenseHash;
    }

}
