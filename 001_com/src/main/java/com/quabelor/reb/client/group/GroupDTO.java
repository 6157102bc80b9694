/*
 * Carries one group's identity, descriptive text, status flags and schedule data as a serializable
 * value. The constructor fills the core fields, while the first schedule id, read-only flag and
 * encrypted URL are set afterwards through setters. toString builds a multi-line dump by prefixing
 * fields with entries from a static label table, which a static initializer fills through decode
 * when the class loads. compareTo orders groups by name.
 */
package com.quabelor.reb.client.group;

import com.quabelor.reb.client.common.Id;

import java.io.Serializable;

public class GroupDTO implements Serializable, Comparable<GroupDTO> {

	private static final long serialVersionUID = 8208115334699241128L;

	private Id id;
	private String name;
	private String description;
	private String status;
	private boolean complete;
	private String scheduleSummary;
	private String scheduleXML;
	private boolean simpleGroup;
	private Long firstScheduleId;
	/**
	 * Starts true, so a group stays read-only unless a caller passes false to setReadOnly.
	 */
	private boolean readOnly = true;
	private String encryptedGroupUrl;

	public GroupDTO() {
        super();
    }

    /**
     * Leaves firstScheduleId and encryptedGroupUrl null and readOnly true; callers set those later
     * through the setters.
     */
    public GroupDTO(final Id id, final String name,
			final String description, final String status,
			final boolean complete, final String scheduleSummary, final String scheduleXML, final boolean simpleGroup) {
		super();
		this.id = id;
		this.name = name;
		this.description = description;
		this.status = status;
		this.complete = complete;
		this.scheduleSummary = scheduleSummary;
		this.scheduleXML = scheduleXML;
		this.simpleGroup = simpleGroup;
	}

	@Override
	public String toString() {
		// Each field gets its label prefix and a trailing newline. The label indexes are not in
		// field order, and scheduleXML and encryptedGroupUrl are not part of the output.
		final StringBuilder result = new StringBuilder(GroupDTO.labels[9]);
		result.append(GroupDTO.labels[7]).append(this.id).append("\n");
		result.append(GroupDTO.labels[1]).append(this.name).append("\n");
		result.append(GroupDTO.labels[0]).append(this.description).append("\n");
		result.append(GroupDTO.labels[6]).append(this.status).append("\n");
		result.append(GroupDTO.labels[3]).append(Boolean.toString(this.complete)).append("\n");
		result.append(GroupDTO.labels[5]).append(this.scheduleSummary).append("\n");
		result.append(GroupDTO.labels[4]).append(Boolean.toString(this.simpleGroup)).append("\n");
		result.append(GroupDTO.labels[2]).append(this.firstScheduleId).append("\n");
		result.append(GroupDTO.labels[8]).append(Boolean.toString(this.readOnly)).append("\n");
		return result.toString();
	}

	/*
	 * Begin getters and setters
	 */
	public Id getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public String getDescription() {
		return this.description;
	}

	public String getStatus() {
		return this.status;
	}

	public boolean isComplete() {
		return this.complete;
	}

	public String getScheduleSummary() {
		return this.scheduleSummary;
	}

	public String getScheduleXML() {
		return this.scheduleXML;
	}

	public boolean isSimpleGroup() {
		return this.simpleGroup;
	}

	public Long getFirstScheduleId() {
		return this.firstScheduleId;
	}

	/**
	 * Writes firstScheduleId even though the method name is shorter than the field name.
	 */
	public void setFirstSchedule(final Long firstScheduleId) {
		this.firstScheduleId = firstScheduleId;
	}

	public boolean isReadOnly() {
		return this.readOnly;
	}

	public void setReadOnly(final boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * @return the encryptedGroupUrl
	 */
	public String getEncryptedGroupUrl() {
		return encryptedGroupUrl;
	}

	/**
	 * @param encryptedGroupUrl
	 *            the encryptedGroupUrl to set
	 */
	public void setEncryptedGroupUrl(String encryptedGroupUrl) {
		this.encryptedGroupUrl = encryptedGroupUrl;
	}

	@Override
	public int compareTo(final GroupDTO o) {
		// Compares names ignoring case, sorts null names after any non-null name, and treats two
		// null names as equal. For example, a null name against "x" gives 1, and "alpha" against
		// "Beta" gives a negative value.
		return this.getName() == null && o.getName() == null ? 0
				: this.getName() == null ? 1 : o.getName() == null ? -1 : this.getName()
						.compareToIgnoreCase(o.getName());
	}

	private static final String[] labels;
    static {
        // Each entry is decoded once here, so toString can index finished labels without repeating
        // the work.
        final String[] encoded = { "", "", "", "", "", "", "", "", "", "" };
        labels = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            labels[index] = decode(encoded[index]);
        }
    }

    /*
     * Reverses the XOR cipher applied to a stored label.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            final int key;
            // The key cycles through five values by position, so position 7 uses 7 % 5 = 2 and key
            // 28. XOR with the same key twice restores the original character.
            switch (position % 5) {
            case 0:
                key = 108;
                break;
            case 1:
                key = 7;
                break;
            case 2:
                key = 28;
                break;
            case 3:
                key = 1;
                break;
            default:
                key = 48;
                break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        // Interning returns the shared canonical instance for equal strings.
        return new String(chars).intern();
    }

}
