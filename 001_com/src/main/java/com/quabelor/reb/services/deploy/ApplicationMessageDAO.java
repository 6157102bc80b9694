package com.quabelor.reb.services.deploy;

import com.quabelor.reb.client.panel.VoiceScriptStep;

import java.util.List;

import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class ApplicationMessageDAO extends HibernateDaoSupport {

	private static final String HQL_GET_VOICE_SCRIPT_STEPS_BY_PRESENTATION_ID;

	// decodes the obfuscated query string
	static {
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 91;
					break;
				case 1:
					key = 78;
					break;
				case 2:
					key = 1;
					break;
				case 3:
					key = 62;
					break;
				default:
					key = 35;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		HQL_GET_VOICE_SCRIPT_STEPS_BY_PRESENTATION_ID = new String(chars).intern();
	}

	/**
	 * Get voice script steps for a presentation
	 * 
	 * @param presentationId
	 *            , unique id for a presentation
	 * @return a list of voice script steps, empty list if none find
	 */
	@SuppressWarnings("unchecked")
	public List<VoiceScriptStep> getVoiceScriptStepsByPresentationId(long presentationId) {

		return (List<VoiceScriptStep>) getHibernateTemplate().find(HQL_GET_VOICE_SCRIPT_STEPS_BY_PRESENTATION_ID, presentationId);

	}

}
