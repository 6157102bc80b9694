package com.quabelor.reb.helper;

import com.quabelor.reb.client.properties.HierarchyTreeNode;
import com.quabelor.reb.client.validation.ValidationHelper;
import com.quabelor.reb.client.validation.ValidationMessageKey;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parses, validates and rebuilds indented hierarchy text, where the number of leading delimiter
 * characters gives a node's depth, and walks the resulting trees.
 */
public class HierarchyUtil {

	public static final String HIERARCHY_DISPLAY_DELIMITER = " -> ";
	
	private static final String MATCHING_CRITERIA_CONTAINS = "CONTAINS";
	private static final String MATCHING_CRITERIA_STARTS_WITH = "STARTS_WITH";
	private static final String MATCHING_CRITERIA_ENDS_WITH = "ENDS_WITH";
	private static final String MATCHING_CRITERIA_IS_ONE_TYPE_OF = "IS_ONE_TYPE_OF";
	private static final String MATCHING_CRITERIA_IS_ONE_OR_MORE_OF = "IS_ONE_OR_MORE_OF";
	private static final String MATCHING_CRITERIA_MATCHES = "MATCHES";
	
	/**
	 * Only used as the enclosing instance needed to create the inner NodeInfo objects from static
	 * methods.
	 */
	private static HierarchyUtil instance = new HierarchyUtil();
	
	private HierarchyUtil() {}
	
	/**
	 * Converts a hierarchy values tree string into a tree so that the front-end UI
	 * can more easily display it, and so that it can be used for validations.
	 * 
	 * @param treeAsString the tree as a string
	 * @param delimiter expected delimiter in the tree string
	 * @param categoryLevel number of intented levels in the string
	 * @return the converted tree
	 * @throws ValidationException when there is a validation error with the string
	 * 			of hierarchy values
	 */
	public static HierarchyTreeNode convertToTreeNode(String treeAsString, char delimiter, int categoryLevel) throws ValidationException {
		HierarchyTreeNode root = new HierarchyTreeNode();
		if(!ValidationHelper.isEmpty(treeAsString)) {
			// Splits on both CRLF and LF, so text from either line-ending style gives the same
			// lines.
			String[] lineArr = treeAsString.split("\\r\\n|\\n");
			root = convertToTreeNode(lineArr, delimiter, categoryLevel);
		}
		return root;
	}
	
	/**
	 * Converts a hierarchy values list into a tree so that the front-end UI
     * can more easily display it, and so that it can be used for validations.
     *  
	 * @param lineArr list of the hierarchy values
	 * @param delimiter expected delimiter in the string
	 * @param categoryLevel number of intended levels in the string
	 * @return the converted tree
	 * @throws ValidationException when there is a validation error with the string
	 * 			of hierarchy values
	 */
	public static HierarchyTreeNode convertToTreeNode(String[] lineArr, char delimiter, int categoryLevel) throws ValidationException {
		HierarchyTreeNode root = new HierarchyTreeNode();
		// A null or empty array returns a bare root with no children, and the depth check at the
		// end is skipped.
		if(lineArr != null && lineArr.length > 0) {
		    List<HierarchyTreeNode> treeNodeList = new ArrayList<HierarchyTreeNode>();
			treeNodeList.add(root);
			// Holds the display path of every accepted node, so a repeated value under the same
			// parent is rejected.
			Set<String> nodePathSet = new HashSet<String>();
			NodeInfo previousNodeInfo = instance.new NodeInfo();
			previousNodeInfo.setLevel(0);
			// Index 0 of every node path stands for the root, so index n holds the ancestor at
			// level n.
			previousNodeInfo.getNodePath().add(""); //to account for root node
			NodeInfo defaultNodeInfo = null;
			int maxNodeLevel = 0;
			
			for(int i=0; i < lineArr.length; i++) {
				String line = lineArr[i];
				// Blank lines are skipped and leave previousNodeInfo unchanged, so they never
				// break the parent chain.
				if (!ValidationHelper.isEmpty(line)) {
					NodeInfo currentNodeInfo = parseLine(new StringBuilder(line), delimiter, previousNodeInfo);
					// Validation must run before the node is added to nodePathSet and before
					// defaultNodeInfo is updated. Otherwise every node would match itself as a
					// duplicate or as a second default.
					validateNode(currentNodeInfo, previousNodeInfo, defaultNodeInfo, nodePathSet, categoryLevel);
					addToParent(currentNodeInfo, treeNodeList);
					if (currentNodeInfo.isDefault()) {
						defaultNodeInfo = currentNodeInfo;
					}
					nodePathSet.add(currentNodeInfo.getNodePathAsString());
					int currentNodeLevel = currentNodeInfo.getLevel();
					if (currentNodeLevel > maxNodeLevel) {
						maxNodeLevel = currentNodeLevel;
					}
					previousNodeInfo = currentNodeInfo;
				}
			}
			// Every line is checked against categoryLevel as an upper bound, but the deepest line
			// must also reach exactly categoryLevel. With categoryLevel 3 and no level-3 line,
			// this throws.
			validateMaxNodeLevel(maxNodeLevel, categoryLevel);
		}
		return root;
	}
	
	/**
	 * Worked example with delimiter '-' and line "--Child*--" (length 10): 2 leading delimiters
	 * give level 3, and 2 trailing delimiters put the '*' at index 10 - 2 - 1 = 7. The value is
	 * substring(2, 7) = "Child".
	 */
	private static NodeInfo parseLine(StringBuilder line, char delimiter, NodeInfo previousNode) {
		NodeInfo currentNode = instance.new NodeInfo();
		int lineLength = line.length();
		// Leading delimiters are indentation only and are never part of the value.
		int forwardDelimiterCount = getForwardDelimiterCount(line, delimiter);
		// Counting stops above the leading run, so a line made only of delimiters, such as "---",
		// gives 3 leading and 0 trailing, not 3 of each.
		int trailingDelimiterCount = getTrailingDelimiterCount(line, delimiter, forwardDelimiterCount);
		int currentNodeLevel = forwardDelimiterCount + 1;
		// A default marker is recognised only as the last character before any trailing
		// delimiters.
		boolean isDefault = isDefaultValue(line, lineLength - trailingDelimiterCount - 1);
		
		int valueStartIdx = forwardDelimiterCount;
		int valueEndIdx = lineLength - trailingDelimiterCount;
		if(isDefault) {
			valueEndIdx--; // accounts for '*' character
		}
		String value = line.substring(valueStartIdx, valueEndIdx);

		currentNode.setLevel(currentNodeLevel);
		currentNode.setDefault(isDefault);
		currentNode.setValue(value);
		currentNode.setTrailingDelimiterCount(trailingDelimiterCount);
		
		List<String> parentNodePath = getParentNodePath(currentNode, previousNode);
		currentNode.setNodePath(parentNodePath);

		// An empty value is not appended to the path, so the path stays at the parent's length.
		// validateNodeValueFormat then reports the missing value.
		if(!ValidationHelper.isEmpty(value)) {
			currentNode.getNodePath().add(value);
		}
				
		return currentNode;
	}

	private static int getForwardDelimiterCount(StringBuilder line, char delimiter) {
		int count = 0;
		int index = 0;
		int length = line.length();
		// The post-increment advances past a delimiter before the test, and the loop ends at the
		// first other character or at the end of the line.
		while(index < length && line.charAt(index++) == delimiter) {
			count++;
		}
		return count;
	}

	private static int getTrailingDelimiterCount(StringBuilder line, char delimiter, int forwardDelimiterCount) {
		int count = 0;
		int index = line.length() - 1;
		while(index > forwardDelimiterCount && line.charAt(index--) == delimiter) {
			count++;
		}
		return count;
	}

	private static boolean isDefaultValue(StringBuilder line, int index) {
		boolean isDefault = false;
		if(index >= 0 && line.charAt(index) == '*') {
			isDefault = true;
		}
		return isDefault;
	}

	/**
	 * treeNodeList index n holds the latest node seen at level n, so the parent of a level-n node
	 * is always read from index n - 1.
	 */
	private static void addToParent(NodeInfo currentNode,
			List<HierarchyTreeNode> nodeList) {
		int nodeLevel = currentNode.getLevel();
		HierarchyTreeNode currentTreeNode = currentNode.getTreeNode();
		
		if(nodeLevel > nodeList.size()) {
			nodeList.set(nodeLevel, currentTreeNode);
		} else {
			nodeList.add(nodeLevel, currentTreeNode);
		}
		
		if(nodeLevel > 0) {
			HierarchyTreeNode parentNode = nodeList.get(nodeLevel - 1);
			parentNode.addChildNode(currentTreeNode);
		}
	}

	private static void validateNode(NodeInfo currentNodeInfo, NodeInfo previousNodeInfo, NodeInfo defaultNodeInfo, Set<String> nodePathSet, int categoryLevel) throws ValidationException {
		validateCurrentNodeIsAChildOfPreviousNode(currentNodeInfo, previousNodeInfo);
		validateNodeLevelIsLessThanCategoryLevel(currentNodeInfo, categoryLevel);
		validateNodeValueFormat(currentNodeInfo);
		validateNodeIsUnique(currentNodeInfo, nodePathSet);
		validateNodeDefault(currentNodeInfo, defaultNodeInfo);
	}
	
	/**
	 * A line may go at most one level deeper than the line before it. Going from level 1 straight
	 * to level 3 is rejected; going back up any number of levels is allowed.
	 */
	private static void validateCurrentNodeIsAChildOfPreviousNode(
			NodeInfo currentNode, NodeInfo previousNode) throws ValidationException {
		int currentLevel = -1;
		int previousLevel = -1;
		if(previousNode != null) {
			previousLevel = previousNode.getLevel();
		}
		if(currentNode != null) {
			currentLevel = currentNode.getLevel();
			
			// Each check throws on its own, so only the first failing rule is reported for a line.
			ValidationResult validationResult = new ValidationResult("hierarchyValuesId");
			if (currentLevel > previousLevel + 1) {
			    List<String> messageArgs = new ArrayList<>();
			    messageArgs.add(currentNode.getValue());
			    messageArgs.add(String.valueOf((currentLevel-1)));
			    validationResult.addErrorMessage(ValidationMessageKey.INCORRECT_CHILD_NODE_LEVEL, messageArgs);
			}
			
			ValidationResult.throwAsValidationException(validationResult);
		}
	}

	private static void validateNodeLevelIsLessThanCategoryLevel(
			NodeInfo currentNode, int categoryLevel) throws ValidationException {
		if(currentNode != null) {
			int currentLevel = currentNode.getLevel();
			
			ValidationResult validationResult = new ValidationResult("hierarchyValuesId");
			if (currentLevel > categoryLevel) {
				List<String> messageArgs = new ArrayList<>();
				messageArgs.add(currentNode.getNodePathAsString());
				messageArgs.add(String.valueOf(currentLevel));
				messageArgs.add(String.valueOf(categoryLevel));
				validationResult.addErrorMessage(ValidationMessageKey.NODE_LEVEL_EXCEEDED_NUMBER_OF_CATEGORY, messageArgs);
			}
			
			ValidationResult.throwAsValidationException(validationResult);
		}
	}
	
	private static void validateNodeValueFormat(NodeInfo currentNode) throws ValidationException {
		if(currentNode != null) {
			String value = currentNode.getValue();
			
			ValidationResult validationResult = new ValidationResult("hierarchyValuesId");
			// Values longer than 150 characters are rejected even if they also start with a
			// disallowed character. Both messages go into the same result.
			if (value.length() > 150) {
				List<String> messageArgs = new ArrayList<>();
				messageArgs.add(String.valueOf(150));
				validationResult.addErrorMessage(ValidationMessageKey.VALUE_MAX_CHARS_LENGTH, messageArgs);
			}
			
			if (ValidationHelper.isEmpty(value)) {
				List<String> messageArgs = new ArrayList<>();
				messageArgs.add(currentNode.getNodePathAsString());
				validationResult.addErrorMessage(ValidationMessageKey.NODE_VALUE_IS_REQUIRED, messageArgs);
			} else if (!ValidationHelper.isMatch(value, "[^\\s\\|\\+,-].*")) {
				List<String> messageArgs = new ArrayList<>();
				messageArgs.add(currentNode.getNodePathAsString());
				validationResult.addErrorMessage(ValidationMessageKey.NODE_VALUE_MUST_BEGIN_WITH_ALPHANUMERIC, messageArgs);
			}
			
			ValidationResult.throwAsValidationException(validationResult);
		}
	}
	
	private static void validateNodeIsUnique(NodeInfo currentNode, Set<String> nodePathSet) throws ValidationException {
		if(currentNode != null) {
			ValidationResult validationResult = new ValidationResult("hierarchyValuesId");
			
			String currentNodePathStr = currentNode.getNodePathAsString();
			if(nodePathSet.contains(currentNodePathStr)) {
				List<String> messageArgs = new ArrayList<>();
				messageArgs.add(currentNodePathStr);
				validationResult.addErrorMessage(ValidationMessageKey.NODE_VALUE_MUST_BE_UNIQUE, messageArgs);
			}
			
			ValidationResult.throwAsValidationException(validationResult);
		}
	}

	/**
	 * Only one default is allowed in the whole text. The second '*' reports both paths.
	 */
	private static void validateNodeDefault(NodeInfo currentNode, NodeInfo defaultNode) throws ValidationException {
		if(currentNode != null) {
			ValidationResult validationResult = new ValidationResult("hierarchyValuesId");
			
			boolean isDefault = currentNode.isDefault();
			if(isDefault) {
				if(defaultNode != null) {
					List<String> messageArgs = new ArrayList<>();
					messageArgs.add(currentNode.getNodePathAsString());
					messageArgs.add(defaultNode.getNodePathAsString());
					validationResult.addErrorMessage(ValidationMessageKey.NODE_INVALID_DEFAULT_VALUE, messageArgs);
				}
			}
			
			ValidationResult.throwAsValidationException(validationResult);
		}
	}
	
	private static void validateMaxNodeLevel(int maxNodeLevel, int categoryLevel) throws ValidationException {
		ValidationResult validationResult = new ValidationResult("hierarchyValuesId");
		if(maxNodeLevel != categoryLevel) {
			List<String> messageArgs = new ArrayList<>();
			messageArgs.add(String.valueOf(maxNodeLevel));
			messageArgs.add(String.valueOf(categoryLevel));
			validationResult.addErrorMessage(ValidationMessageKey.VALUES_MUST_HAVE_DEPTH_EQUAL_CATEGORY_LABELS_COUNT, messageArgs);
		}
		ValidationResult.throwAsValidationException(validationResult);
	}
	
	/**
	 * Copies the previous node's path, then trims it to the first `level` entries when the new
	 * node is a sibling or sits higher up. Example: previous path ["", "A", "B"] at level 2 and a
	 * new level-2 node give ["", "A"].
	 */
	private static List<String> getParentNodePath(NodeInfo currentNode, NodeInfo previousNode) {
		List<String> parentNodePath = new ArrayList<String>();
		if(currentNode != null && previousNode != null) {
			parentNodePath.addAll(previousNode.getNodePath());
			if(currentNode.getLevel() <= previousNode.getLevel()) {
				parentNodePath.subList(currentNode.getLevel(), parentNodePath.size()).clear();
			}
		}
		return parentNodePath;
	}
	
	/**
	 * Converts the tree back into a string format. This method can also be used 
	 * to format the 'raw' hierarchy values tree string handed to by front-end UI.
	 *  
	 * @param root node of tree root
	 * @param delimiter delimiter string to use for the values indentation
	 * @return a string of refined formatted hierarchy values (e.g. pretty string)
	 */
	public static String convertToString(HierarchyTreeNode root, char delimiter) {
		// defaultIdxList is a one-element holder, so the recursive call can report which output
		// line carries the default.
		int level = 0;
		ArrayList<StringBuilder> nodeList = new ArrayList<StringBuilder>();
		ArrayList<Integer> defaultIdxList = new ArrayList<Integer>();
		defaultIdxList.add(-1);
		
		convertToString(root, delimiter, level, nodeList, defaultIdxList);
		
		int defaultIdx = defaultIdxList.get(0);
		StringBuilder result = new StringBuilder();
		int nodeListSize = nodeList.size();
		
		for(int i=0; i < nodeListSize; i++) {
			result.append(nodeList.get(i).toString());
			// Only the last default met in the walk gets '*'; parsed trees never hold more than
			// one.
			if (i == defaultIdx) {
				result.append("*");
			}
			if (i < nodeListSize - 1) { //avoids adding delimiter for last line
				result.append('\n');
			}
		}			
		return result.toString();
	}
	
	private static void convertToString(HierarchyTreeNode treeNode, char delimiter, int level, ArrayList<StringBuilder> nodeList, ArrayList<Integer> defaultIdxList) {
		if(treeNode.getParent() != null) { // exclude root node from values
			StringBuilder nodeStr = new StringBuilder();
			// Level 1 nodes get no delimiter, and each deeper level adds one, the inverse of
			// parseLine.
			for(int i=0; i < level - 1; i++) {
				nodeStr.append(delimiter);
			}
			nodeStr.append(treeNode.getValue());
			nodeList.add(nodeStr);
			if(treeNode.isDefault()) {
				defaultIdxList.set(0, nodeList.size() - 1);
			}
		}

		List<HierarchyTreeNode> children = treeNode.getChildNodes();
		if(children != null) {
			// Children are written depth-first right after their parent, which keeps the line
			// order parseable.
			level++;
			for(HierarchyTreeNode child : children) {
				convertToString(child, delimiter, level, nodeList, defaultIdxList);
			}
		}
	}
	
	/**
	 * Returns the extra delimiters preceding the parent level of a node that
	 * corresponds to the cursor position within the tree string
	 * @param tree hierarchy values tree string
	 * @param delimiter token being used for node delimiting
	 * @param cursorPosition current cursor start position in the 'raw' tree string
	 */
	public static String getIndentationAtCursorPosition(String tree, char delimiter, int cursorPosition) {
		String result = "";
		if(!ValidationHelper.isEmpty(tree)) {
			// A cursor past the end of the text finds no line, so node stays null and "" is
			// returned.
			String[] lineArr = tree.split("\\r\\n|\\n");
			NodeInfo node = null;
			int lengthTotal = 0;
			for(int i=0; i < lineArr.length; i++) {
				String line = lineArr[i];
				// Example with lines "A" and "-B": the running totals are 2 and 5, so cursor 3
				// falls on "-B" and returns one delimiter.
				lengthTotal += line.length() + 1; // 1 accounts for '\n'
				if(cursorPosition <= lengthTotal) {
					node = parseLine(new StringBuilder(line), delimiter, null);
					break;
				}
			}
			result = createNodeForwardIndentation(node, delimiter);
			return result;
		}
		return result;
	}
	
	/*
	 * Returns updated indentation string based on the node's level
	 */
	private static String createNodeForwardIndentation(NodeInfo node, char delimiter) {
		StringBuilder result = new StringBuilder();
		if(node != null) {
			int nodeLevel = node.getLevel() - 1;
			for(int i=0; i < nodeLevel; i++) {
				result.append(delimiter);
			}
		}
		return result.toString();
	}
	
	/**
	 * Replaces the delimiters between nodes with a new delimiter character
	 * 
	 * @param trees
	 * @param fromDelimiter
	 * @param toDelimiter
	 */
	public static String replaceDelimiter(String trees, char fromDelimiter, char toDelimiter) {
		StringBuilder result = new StringBuilder();
		if(!ValidationHelper.isEmpty(trees)) {
			// Every line keeps its value, its '*' and its count of trailing delimiters; only the
			// delimiter character changes.
			String[] lineArr = trees.split("\\r\\n|\\n");
			int lastIdx = lineArr.length - 1;

			for (int lineIdx = 0; lineIdx < lineArr.length; lineIdx++) {
				NodeInfo node = parseLine(new StringBuilder(lineArr[lineIdx]),
						fromDelimiter, null);
				String newIndentation = createNodeForwardIndentation(node, toDelimiter);
				
				result.append(newIndentation);
				result.append(node.getValue());
				
				if(node.isDefault()) {
					result.append('*');
				}
				
				int trailingDelimiterCount = node.getTrailingDelimiterCount();
				for (int i = 0; i < trailingDelimiterCount; i++) {
					result.append(toDelimiter);
				}
				
				if (lineIdx < lastIdx) {
					result.append('\n');
				}
			}
		}
		
		return result.toString();
	}
	
	private class NodeInfo {
		private int level = -1;
		private int trailingDelimiterCount = 0;
		private final HierarchyTreeNode treeNode = new HierarchyTreeNode();
		private List<String> nodePath = new ArrayList<String>();
		
		public int getLevel() {
			return level;
		}
		public void setLevel(int level) {
			this.level = level;
		}
		public String getValue() {
			return treeNode.getValue();
		}
		public void setValue(String value) {
			treeNode.setValue(value);
		}
		public boolean isDefault() {
			return treeNode.isDefault();
		}
		public void setDefault(boolean isDefault) {
			treeNode.setDefault(isDefault);
		}
		public HierarchyTreeNode getTreeNode() {
			return treeNode;
		}
		public List<String> getNodePath() {
			return nodePath;
		}
		public void setNodePath(List<String> nodePath) {
			this.nodePath = nodePath;
		}

		public String getNodePathAsString() {
			return formatNodePath(nodePath);
		}

		/**
		 * Entry 0 is the root placeholder and is left out. Path ["", "A", "B"] formats as "A ->
		 * B".
		 */
		private String formatNodePath(List<String> nodePath) {
			StringBuilder result = new StringBuilder();
			if(nodePath != null && !nodePath.isEmpty()) {
				result.append(nodePath.get(1)); // start at idx 1, so it does not include the root node
				int size = nodePath.size();
				for(int i=2; i<size; i++) { //start at idx 2, so it does not include the root node
					result.append(HIERARCHY_DISPLAY_DELIMITER);
					result.append(nodePath.get(i));
				}
			}
			return result.toString();
		}
		
		public int getTrailingDelimiterCount() {
			return trailingDelimiterCount;
		}
		public void setTrailingDelimiterCount(int trailingDelimiterCount) {
			this.trailingDelimiterCount = trailingDelimiterCount;
		}
	}
	
	/**
	 * Traverse the tree structure and collect all nodes that are marked as default starting from root node.
	 * 
	 * @param node
	 * @param path
	 */
	public static void buildDefaultNodePathList(HierarchyTreeNode node, List<String> path) {
		if(node.getParent() != null && node.isDefault()) {
			path.add(node.getValue());
		}
		
		for(HierarchyTreeNode childNode : node.getChildNodes()) {
			if(childNode.isDefault()) {
				buildDefaultNodePathList(childNode, path);
			}
		}
	}
	
	/***
	 * Traverse the tree structure and populate the node's value paths starting from root node.
	 * 
	 * @param node
	 */
	public static void populateHierarchyTreeValuePaths(HierarchyTreeNode node) {
		if (node != null) {
			if(node.getParent() != null && !ValidationHelper.isEmpty(node.getParent().getValuePath())) {
				StringBuilder valuePath = new StringBuilder(node.getParent().getValuePath());
				valuePath.append(HIERARCHY_DISPLAY_DELIMITER);
				valuePath.append(node.getValue());				
				node.setValuePath(valuePath.toString());
			} else {
				node.setValuePath(node.getValue());
			}
			
			for (HierarchyTreeNode childNode : node.getChildNodes()) {
				populateHierarchyTreeValuePaths(childNode);
			}
		}
	}
	
	/***
	 * Populate selected flag for each node starting from root node if it intersects
	 * with the selected hierarchy value paths.
	 * 
	 * @param node
	 * @param selectedValuesPath
	 */
	public static void populateHierarchyTreeSelectedFlags(HierarchyTreeNode node, List<String> selectedValuesPath) {
		if (node != null && selectedValuesPath != null) {
			for (String v : selectedValuesPath) {			
				if (!ValidationHelper.isEmpty(v) && !ValidationHelper.isEmpty(node.getValuePath()) 
						&& (v.startsWith(node.getValuePath() + HIERARCHY_DISPLAY_DELIMITER) || v.equals(node.getValuePath()) )) {
					node.setSelected(true);
				}
			}
			
			for (HierarchyTreeNode childNode : node.getChildNodes()) {
				populateHierarchyTreeSelectedFlags(childNode, selectedValuesPath);
			}
		}
	}
	
	/***
	 * Populates hierarchy tree node levels for each node starting from root node
	 * 
	 * @param node
	 */
	public static void populateHierarchyTreeLevels(HierarchyTreeNode node) {
		if (node != null) {
			if (node.getParent() != null) {
				node.setLevel(node.getParent().getLevel() + 1);
			} else {
				node.setLevel(0);
			}
			
			for (HierarchyTreeNode childNode : node.getChildNodes()) {
				populateHierarchyTreeLevels(childNode);
			}
		}
	}

	/***
	 * Traverse the tree structure to find out whether matches value paths starting from root node.
	 * If a node does not match, its children are searched.
	 * 
	 * matchingCriteria could be one of the following ("CONTAINS", "STARTS_WITH", "ENDS_WITH",
	 * "IS_ONE_TYPE_OF", "IS_ONE_OR_MORE_OF", "MATCHES")
	 * 
	 * The difference between IS_ONE_TYPE_OF & IS_ONE_OR_MORE_OF
	 * 
	 * <li>
	 * IS_ONE_OR_MORE_OF matches only a leaf node whose value path equals the search criteria.
	 * <li>
	 * IS_ONE_TYPE_OF matches a node whose value path equals the search criteria or lies beneath it,
	 * e.g. "A -> B -> C" matches when "A -> B" is the search criteria.
	 * 
	 * @param node
	 * @param valuePath
	 * @param matchingCriteria
	 */
	public static boolean isMatchingHierarchyTreeValuePath(HierarchyTreeNode node, String valuePath, String matchingCriteria) {
		boolean isMatching = false;
		if (node != null && !ValidationHelper.isEmpty(valuePath) && !ValidationHelper.isEmpty(matchingCriteria)) {
			if (!ValidationHelper.isEmpty(node.getValuePath())) {
				
				if (matchingCriteria.equalsIgnoreCase(MATCHING_CRITERIA_CONTAINS)) {
					isMatching = node.getValuePath().toLowerCase().contains(valuePath.toLowerCase());
				}
				else if (matchingCriteria.equalsIgnoreCase(MATCHING_CRITERIA_STARTS_WITH)) {
					isMatching = node.getValuePath().toLowerCase().startsWith(valuePath.toLowerCase());
				}
				else if (matchingCriteria.equalsIgnoreCase(MATCHING_CRITERIA_ENDS_WITH)) {
					isMatching = node.getValuePath().toLowerCase().endsWith(valuePath.toLowerCase());
				}
				else if (matchingCriteria.equalsIgnoreCase(MATCHING_CRITERIA_IS_ONE_TYPE_OF)) {
					isMatching = node.getValuePath().startsWith(valuePath + HIERARCHY_DISPLAY_DELIMITER) 
							|| node.getValuePath().equals(valuePath);
				}
				else if (matchingCriteria.equalsIgnoreCase(MATCHING_CRITERIA_IS_ONE_OR_MORE_OF)) {
					isMatching = node.getValuePath().equals(valuePath) && !node.hasChildNode();
				}
				else if (matchingCriteria.equalsIgnoreCase(MATCHING_CRITERIA_MATCHES)) {
					isMatching = node.getValuePath().equalsIgnoreCase(valuePath);
				}
			}
			if (!isMatching) {
				for (HierarchyTreeNode childNode : node.getChildNodes()) {
					isMatching = isMatchingHierarchyTreeValuePath(childNode, valuePath, matchingCriteria);
					if (isMatching) {
						break;
					}
				}
			}
		}
		return isMatching;
	}
}
