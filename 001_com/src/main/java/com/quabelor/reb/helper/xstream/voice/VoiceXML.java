/*
 * Top-level voice document holding ordered lists of VoiceForm and VoiceMenu entries, both handed
 * out directly to callers. The add methods append, first recreating a list that a setter left
 * null. The emptiness checks use CollectionUtils.isEmpty, so a null list counts the same as an
 * empty one.
 */
package com.quabelor.reb.helper.xstream.voice;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

public class VoiceXML extends AbstractVoiceBase {
    private static final long serialVersionUID = 1L;

    private List<VoiceForm> forms = new ArrayList<VoiceForm>();
    private List<VoiceMenu> menus = new ArrayList<VoiceMenu>();

    public VoiceXML() {
    }

    public void addVoiceForm(VoiceForm setting) {
        if (this.forms == null) {
            this.forms = new ArrayList<VoiceForm>();
        }

        this.forms.add(setting);
    }

    public void addVoiceMenu(VoiceMenu setting) {
        if (this.menus == null) {
            this.menus = new ArrayList<VoiceMenu>();
        }

        this.menus.add(setting);
    }

    public List<VoiceForm> getForms() {
        return forms;
    }

    public void setForms(List<VoiceForm> forms) {
        this.forms = forms;
    }

    public List<VoiceMenu> getMenus() {
        return menus;
    }

    public void setMenus(List<VoiceMenu> menus) {
        this.menus = menus;
    }

    public boolean isFormsEmpty() {
        return CollectionUtils.isEmpty(this.forms);
    }

    public boolean isMenusEmpty() {
        return CollectionUtils.isEmpty(this.menus);
    }

    /**
     * True only when both lists are null or empty; for example, one form and no menus gives false.
     */
    public boolean isEmpty() {
        return isFormsEmpty() && isMenusEmpty();
    }

}
