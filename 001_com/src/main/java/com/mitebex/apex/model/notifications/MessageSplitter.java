package com.mitebex.apex.model.notifications;

import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Cuts message text to provider limits and optionally splits it into numbered parts.
 */
public class MessageSplitter {

    public static final int UNLIMITED = -1;
    public static final int SPACE = 32;
    public static final String WORD_DELIMITER = " ";
    public static final int RETURN_CARRIAGE = '\r';
	
	
	public Vector<String> optimizeMessage(boolean addPartHeader, String originalContent, boolean checkContent, boolean providerTruncateLongMessages, int providerMaxMessageLength, boolean isSplitLongMessages, int providerSplitSize)
	{
		Vector<String> optimizedPartitions = new Vector<String>();
    	String message = originalContent;
        int maxMessageLength = providerMaxMessageLength;	 
        
        if(!providerTruncateLongMessages) {
        	// Without provider truncation no length cap applies, so the max length is ignored.
        	maxMessageLength = Integer.MAX_VALUE;
        }
        if(isSplitLongMessages)
        {
        	message = originalContent;
        	// UNLIMITED (-1) also disables truncation; otherwise the text is cut to the maximum
        	// before splitting.
        	if(maxMessageLength == UNLIMITED || message.length() <= maxMessageLength) {
	        	//nothing to do
	        }
	        else {
	        	message = originalContent.substring(0, maxMessageLength);        
	        }
	        
	        int splitSize = providerSplitSize;
	        //we need to reserve 5 more characters for the part header.
	        if (providerSplitSize > 5) {
	        	// Reserves room for the 5-character "(NN) " header; splits of 5 or less keep their
	        	// full size, so headers can then push parts over the limit.
	        	splitSize -= 5;
	        }
	        
	        if(!addPartHeader) {
	        	splitSize = providerSplitSize;
	        }
	        
	        if(checkContent) {
	        	optimizedPartitions = partitionStringWithContentCheck(message, splitSize);
	        }	        		
	        else {
	        	optimizedPartitions = partitionString(message, splitSize);
	        }
	        	
	        
	        //Now add the part header.
	        if(optimizedPartitions.size() > 1 && addPartHeader) {
	        	for(int i=0; i< optimizedPartitions.size(); i++) {
	        		if(i < 9) {
	        			optimizedPartitions.set(i, "(0" + (i+1) + ") " + optimizedPartitions.get(i));
	        		}
	        		else {
	        			optimizedPartitions.set(i, "(" + (i+1) + ") " + optimizedPartitions.get(i));
	        		}
	        	}
	        }
        }
        else {
        	//no split wanted.
        	if(maxMessageLength == UNLIMITED || message.length() <= maxMessageLength) {
	        	//nothing to do
	        }
	        else {
	        	message = originalContent.substring(0, maxMessageLength);        
	        }
        	optimizedPartitions.add(message);
        }
        
        return optimizedPartitions;
		
	}
	   
    
    private Vector<String> partitionString(String message, int sizeOfPartitions)
    {   
        int messageLength = message.length();
        Vector<String> splitedMessage;       
        // Text shorter than one partition comes back whole; a split size of 0 throws
        // ArithmeticException.
        if(messageLength < sizeOfPartitions)
        {
            //nothing to do.
            splitedMessage = new Vector<String>();
            splitedMessage.add(message);
        }
        else
        {
            //now partitions the string.        
        	int numOfPartitions = (messageLength)/sizeOfPartitions;
            if((messageLength)%sizeOfPartitions != 0)
            {
                numOfPartitions ++;
            }
            
            splitedMessage = new Vector<String>();
            
            //first part
            int endIndex = sizeOfPartitions;
            int startIndex = 0;
            String part = message.substring(startIndex, endIndex);
            splitedMessage.add(part);
            
            //middle part
            for(int i=1; i<numOfPartitions; i++)
            {                
                startIndex = endIndex;
                endIndex = endIndex + sizeOfPartitions;
                
                if(endIndex > messageLength)
                {
                    endIndex = messageLength;
                }
                
                part = message.substring(startIndex, endIndex);
                splitedMessage.add(part);
            }               
        }
        return splitedMessage;
    }
    
    private Vector<String> partitionStringWithContentCheck(String message, int sizeOfPartitions) throws AlarmPointInvalidDataException
    {
        //first check if part of the field can be combined to a partition.
        
        Vector<String> partitions = new Vector<String>();
        
        // Trimmed first, so leading and trailing whitespace never counts toward length.
        message = message.trim();
        int messageLength = message.length();
        
        //will use this tokenizer to avoid breaking a word when possible.
        StringTokenizer tokenizedMessage;
        
        int nextWordLength;
        StringBuffer currentBuffer;
        int currentPartitionLength;
        String nextWord;
        
        if(messageLength < sizeOfPartitions)
        {
            //nothing to do ...
            partitions.add(message);
        }
        else
        {
            /* this tokenizer automatically discards unshadable characters.
             * , such as '\n','\r' '\t' and the ' ' character.
             * in other words, it breaks the message into words. 
             * For each of these words we remove the ' ' character on the side.
             */                
            tokenizedMessage = new StringTokenizer(message);
            currentBuffer = new StringBuffer();
            currentPartitionLength = 0;
            
            while(tokenizedMessage.hasMoreTokens())
            {
                nextWord = tokenizedMessage.nextToken();
                nextWordLength = nextWord.length();               
               
                int lengthIfAdd = currentPartitionLength+nextWordLength;
                
                // Room remains, so the word and a trailing space are added; the count includes
                // that space.
                if(lengthIfAdd < sizeOfPartitions)
                {   
                	currentBuffer.append(nextWord);
                    currentBuffer.append(WORD_DELIMITER);
                    currentPartitionLength = currentPartitionLength+nextWordLength+1;
                }
                else if(lengthIfAdd == sizeOfPartitions)
                {
                    // Exact fit closes the partition with no trailing space.
                    currentBuffer.append(nextWord);
                    //add new partition 
                    partitions.add(currentBuffer.toString());
                    currentBuffer.setLength(0);
                    currentPartitionLength = 0;                   
                }
                else if(lengthIfAdd > sizeOfPartitions) 
                {
                    //now current word makes the content cross over the nodeLength.
                    
                    if(nextWordLength>sizeOfPartitions)  
                    { 
                        //now this word itself is longer than one partition?
                        if(currentBuffer.length()>0)
                        {
                            partitions.add(currentBuffer.toString());                          
                        }
                        currentBuffer.setLength(0);
                        
                        //now splits this word into parts, and add
                        int i = 1;
                        
                        // A word longer than a partition is cut into full-size chunks, and the
                        // remainder starts the next buffer. Example: 23 characters at size 10
                        // gives 10, 10, then 3 carried on.
                        while((i*sizeOfPartitions < nextWordLength))
                        {
                            currentBuffer.append(nextWord.substring((i-1)*sizeOfPartitions, i*sizeOfPartitions));
                            partitions.add(currentBuffer.toString());
                            currentBuffer.setLength(0);
                            i++;
                        }
                        
                        //last chunck?
                        currentBuffer.append(nextWord.substring((i-1)*sizeOfPartitions));
                        
                        
                    }
                    else
                    {
                        //now delete the extra white space (if any) at the end of word. they are 
                        // not allowed on the screen.
                        int lastCharPos = currentBuffer.length()-1;
                        // Closes the current partition without its trailing space before the word
                        // moves to a fresh one.
                        if(lastCharPos>=0)
                        {
                            char lastChar = currentBuffer.charAt(lastCharPos);
                            if(lastChar == SPACE || lastChar == RETURN_CARRIAGE)
                            {
                                currentBuffer.deleteCharAt(lastCharPos);                                
                            }
                            partitions.add(currentBuffer.toString());
                            
                        }
                        
                        //since this word can be combined into one partition, store it in another buffer
                        currentBuffer.setLength(0);
                        currentBuffer.append(nextWord);  
                    }                     
                  
                    
                    currentBuffer.append(WORD_DELIMITER);
                    currentPartitionLength = currentBuffer.length();                    
                }
            } 
            
            //strip trailing whitespace from the remaining content.
            if(currentBuffer.length() > 0)
            {
                int lastCharPos = currentBuffer.length()-1;
                char lastChar = currentBuffer.charAt(lastCharPos);
                // Reads the last char again after each delete; emptying the buffer would make
                // charAt(-1) throw, which cannot happen here since the text was trimmed.
                while(lastCharPos>=0 && Character.isWhitespace(lastChar))
                {                   
                    currentBuffer.deleteCharAt(lastCharPos);
                    lastCharPos = currentBuffer.length()-1;
                    lastChar = currentBuffer.charAt(lastCharPos);                    
                }
               

                //check if currentBuffer can be appended to the last partition
                if(partitions.size()>0 && (sizeOfPartitions-partitions.get(partitions.size()-1).length())>currentBuffer.length())
                {
                    int index = partitions.size()-1;
                    // now set the last partitiona as the concatenation of itself
                    // and currentBuffer. it is checked ahead of time that the together
                    // they do not exceed sizeOfPartition size.
                    partitions.set(index, (partitions.get(index)+" "+currentBuffer.toString()));
                }
                else partitions.add(currentBuffer.toString());
            }
            
            
            
        }        
        return partitions;
    }


}
