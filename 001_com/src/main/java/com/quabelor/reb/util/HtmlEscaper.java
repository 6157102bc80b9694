/*
 * Escapes HTML text while letting a whitelist of tags through. Each allowed opening, self-closing
 * or closing tag is kept, and all text around those tags is HTML-escaped. create turns the tag
 * list into one regex alternation group and the attribute table into a map from tag name to
 * attribute names, and the constructor compiles the tag patterns from that group. escape walks the
 * input with the whole-tag pattern, escapes each gap, rebuilds opening tags with only their
 * allowed attributes, and copies closing tags unchanged. Per-tag attribute patterns are compiled
 * on first use and kept in a map owned by the instance.
 */
package com.quabelor.reb.util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.helper.Validate;

public class HtmlEscaper {

	/**
	 * Only double- or single-quoted values match, so a tag with an unquoted attribute is not
	 * recognized as allowed and is escaped as plain text.
	 */
	public static final String PATTERN_ATTRIBUTE_VALUE = "\\s*=\\s*((\"[^\"]*\")|('[^']*'))";

	public static final String PATTERN_ATTRIBUTE_CHARS = "[a-zA-Z0-9:_.-]";

	public static final String PATTERN_ANY_ATTRIBUTE_NAME = "\\s+" + PATTERN_ATTRIBUTE_CHARS + "+";

	/**
	 * Zero or more name=value pairs, each preceded by whitespace.
	 */
	public static final String PATTERN_ATTRIBUTE_SEQUENCE = "(" + PATTERN_ANY_ATTRIBUTE_NAME + PATTERN_ATTRIBUTE_VALUE
			+ ")*";

	private final Pattern wholeTagWithAttributes;

	private final Pattern bareTagWithAttributesPattern;

	private final Pattern singleTagPattern;

	private final Map<String, Set<String>> allowedAttributes;

	private final Map<String, Pattern> tagAttributePatterns;

	private final TagSequenceSet tagSequences;

	/**
	 * Each row of allowedAttributes is a tag name followed by its attribute names, e.g. {"a",
	 * "href", "title"}. Tag names go into the regex unquoted, so they are read as regex text.
	 */
	public static HtmlEscaper create(String[] allowedTags, String[][] allowedAttributes) {
		Validate.notNull(allowedTags);
		Validate.notNull(allowedAttributes);
		return new HtmlEscaper(allowedTagsRegexString(allowedTags), allowedAttributesMap(allowedAttributes));
	}

	HtmlEscaper(final String allowedTags, final Map<String, Set<String>> allowedAttributes) {
		this.wholeTagWithAttributes = wholeTagWithAttributesPattern(allowedTags);
		this.singleTagPattern = singleTagPattern(allowedTags);
		this.bareTagWithAttributesPattern = Pattern
				.compile(allowedTags + "(\\s+[a-zA-Z0-9:_.-]+\\s*=\\s*((\"[^\"]*\")|('[^']*')))*");
		this.allowedAttributes = allowedAttributes;
		this.tagAttributePatterns = new HashMap<String, Pattern>();
		this.tagSequences = new TagSequenceSet().initialize();
	}

	private static Pattern singleTagPattern(final String allowedTags) {
		// The lookahead rejects a name followed by another name character. With tags "(b|br)" and
		// input "<br>", "b" fails because "r" follows, so "br" matches; the name keeps the input's
		// letter case.
		return Pattern.compile("(?i)" + allowedTags + "(?!" + PATTERN_ATTRIBUTE_CHARS + ")");
	}

	public String escape(@NotNull final String input) {
		final Matcher matcher = this.wholeTagWithAttributes.matcher(input);
		final StringBuilder sb = new StringBuilder();
		int anchor = 0;
		// An open tag with an empty name is the start state for the first gap's sequence check.
		Tag previousTag = new Tag(Tag.OpenClose.OPEN, "");
		while (matcher.find()) {
			final String unmatched = input.substring(anchor, matcher.start());
			final String matched = matcher.group();
			final Tag currentTag = tag(matched);

			// escape unmatched part and append:
			sb.append(escapeUnmatched(previousTag, unmatched, currentTag));
			// anchor starts at the previous match's end, so adding the gap length puts it at
			// matcher.start().
			anchor += unmatched.length();

			// filter malevolent attributes from matched part and append:
			if (currentTag.openClose == Tag.OpenClose.OPEN) {
				// Closing tags cannot carry attributes under the whole-tag pattern, so only
				// opening and self-closing tags are rebuilt.
				sb.append(filterAttributes(matched, currentTag.name));
			} else {
				sb.append(matched);
			}
			anchor += matched.length();
			previousTag = currentTag;
		}
		// escape rest of input string and append:
		sb.append(StringEscapeUtils.escapeHtml(input.substring(anchor, input.length())));
		return sb.toString();
	}

	private Tag tag(final String input) {
		final String tagName = findBareTagName(input);
		// Only a "</" prefix marks a closing tag, so "<br/>" counts as OPEN.
		final Tag.OpenClose openClose = input.startsWith("</") ? Tag.OpenClose.CLOSE : Tag.OpenClose.OPEN;
		return new Tag(openClose, tagName);
	}

	private String findBareTagName(final String tagWithAttributes) {
		final Matcher tagOnlyMatcher = this.singleTagPattern.matcher(tagWithAttributes);
		tagOnlyMatcher.find();
		return tagOnlyMatcher.group();
	}

	private String escapeUnmatched(final Tag previousTag, final String unmatched, final Tag currentTag) {
		String escaped = StringEscapeUtils.escapeHtml(unmatched);
		// remove newlines directly between two successive allowed tags
		if (tagSequences.contains(previousTag, currentTag)) {
			escaped = escaped.replace("\n", "");
		}
		return escaped;
	}

	private Pattern wholeTagWithAttributesPattern(final String allowedTags) {
		return Pattern.compile("(?i)((<" + allowedTags + PATTERN_ATTRIBUTE_SEQUENCE + "\\s*/?>)|(</" + allowedTags
				+ ">))");
	}

	private static String allowedTagsRegexString(final String[] allowedTags) {
		// E.g. {"b", "i"} gives "(b|i)".
		return '(' + StringUtils.join(allowedTags, '|') + ')';
	}

	private static Map<String, Set<String>> allowedAttributesMap(final String[][] allowedAttributes) {
		final Map<String, Set<String>> result = new HashMap<String, Set<String>>();
		for (final String[] attributeSpec : allowedAttributes) {
			// The first element is the tag and the rest are attribute names; a one-element row
			// gives an empty set, and a repeated tag's later row replaces the earlier one.
			final String tag = attributeSpec[0];
			final Set<String> attributes = new HashSet<String>(Arrays.asList(attributeSpec).subList(1,
					attributeSpec.length));
			result.put(tag, attributes);
		}
		return result;
	}

	private String filterAttributes(final String tagWithAttributes, final String bareTagName) {
		final boolean isSelfClosingTag = tagWithAttributes.endsWith("/>");
		final Matcher wholeTagMatcher = this.bareTagWithAttributesPattern.matcher(tagWithAttributes);
		if (!wholeTagMatcher.find()) {
			// impossible case! pattern search MUST also match just tag...
			return tagWithAttributes;
		}
		final StringBuilder result = new StringBuilder();
		result.append('<');
		// The name comes from the input as written, so the case-sensitive map lookup below uses
		// that spelling.
		result.append(bareTagName);
		// Tags without a map entry are rebuilt with all attributes dropped.
		if (allowedAttributes.containsKey(bareTagName)) {
			pickValidAttributes(tagWithAttributes, bareTagName, result);
		}
		if (isSelfClosingTag) {
			result.append('/');
		}
		result.append('>');
		return result.toString();
	}

	private void pickValidAttributes(final String tagWithAttributes, final String tag, final StringBuilder result) {
		final Matcher singleAttributeMatcher = allowedAttributesMatcher(tag, tagWithAttributes);
		// Each find takes the next allowed name="value" in the tag, in input order, separated by
		// single spaces.
		while (singleAttributeMatcher.find()) {
			result.append(' ');
			result.append(singleAttributeMatcher.group());
		}
	}

	private Matcher allowedAttributesMatcher(final String tag, final String tagWithAttributes) {
		// Built once per tag, e.g. "(href|title)" plus the value pattern, then reused from the
		// cache.
		if (!tagAttributePatterns.containsKey(tag)) {
			final Pattern pattern = Pattern.compile('(' + StringUtils.join(allowedAttributes.get(tag), '|') + ')'
					+ PATTERN_ATTRIBUTE_VALUE);
			tagAttributePatterns.put(tag, pattern);
		}
		return tagAttributePatterns.get(tag).matcher(tagWithAttributes);
	}

}
