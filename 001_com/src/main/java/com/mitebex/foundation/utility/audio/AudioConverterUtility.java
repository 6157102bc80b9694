package com.mitebex.foundation.utility.audio;

import com.mitebex.foundation.FoundationObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * This class is a simple wrapper for encoding functions
 */
public class AudioConverterUtility extends FoundationObject
{
    /*
     * Maximum number of bytes that can read during byte stream read operation
     */
    private int MAX_BUFFER = 1024;
    
    /**
     * Converts wav file object to linear PCM. Later converts Linear PCM to U-Law
     * 
     * @param inputStream
     *      a <code>InputStream</code> object
     * @return
     *      a byte array
     * @throws UnsupportedAudioFileException
     *      throws exception
     * @throws IOException
     *      throws exception
     */
    public byte[] convertWavToVox(InputStream inputStream) throws UnsupportedAudioFileException, IOException
    {
        // Stays null only if opening fails, and that path rethrows, so the read loop below always
        // has a stream.
        AudioInputStream audioInputStream = null;
        
        try 
        {
            // Buffering adds the mark/reset support AudioSystem needs to sniff the header without
            // losing bytes.
            BufferedInputStream buffInputStream = new BufferedInputStream(inputStream);
            audioInputStream = AudioSystem.getAudioInputStream(buffInputStream);
        } 
        catch (UnsupportedAudioFileException e) 
        {
            // The failure is logged here and still rethrown, so callers see the original exception
            // type.
            logError(LogMessages.INVALID_WAV_FILE);
            throw e;
        } 
        
        //Linear PCM
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        
        //Buffer array to hold frames
        byte[] buff = new byte[MAX_BUFFER];  
        
        // A read may return fewer than MAX_BUFFER bytes; only -1 ends the copy, and a return of 0
        // simply loops again.
        int bytesRead = audioInputStream.read(buff, 0, MAX_BUFFER);
        
        //Transfer bytes from input stream to output stream
        
        while (bytesRead != -1) 
        {
            // Writes only bytesRead bytes so stale data from a previous fill never reaches the
            // output.
            byteStream.write(buff, 0, bytesRead);
            bytesRead = audioInputStream.read(buff, 0, MAX_BUFFER);
        }
        
        //U-Law
        
        byte[] byteArray = byteStream.toByteArray();
        // Each encoder step maps one byte to one byte, so both output arrays match the decoded PCM
        // length exactly.
        byte linear2Alaw[] = new byte[byteArray.length];
        byte byte_vox[] = new byte[byteArray.length];
        
        //Converting wav file to voice
        
        Liner8bits2AlawEncoder.convert(byteArray, 0, byteArray.length, linear2Alaw, 0, false);
        // The second pass reads the whole of linear2Alaw, so it must run after the first pass has
        // filled it.
        Alaw2MulawEncoder.convert(linear2Alaw, 0, linear2Alaw.length, byte_vox, 0);
        
        // The result holds encoded samples only, with no header; an empty WAV body gives an empty
        // array.
        return byte_vox;
    }
    
    /**
     * Converts byte array to linear PCM and writes it to outputstream
     * 
     * @param input
     *      a byte array
     * @param outputStream
     *      a <code>OutputStream</code> object
     * @throws Exception
     *      throws exception
     */
    public int writeVoxAsWavToStream(byte[] input, OutputStream outputStream) throws Exception
    {
        // One input byte expands to one output byte, so the WAV body is as long as the input.
        byte byte_wav[] = new byte[input.length];
        Mulaw2LinearEncoder.convert(input, 0, input.length, byte_wav, 0);
        // 8 kHz, 8-bit, mono, signed, little-endian; the frame count below therefore equals the
        // byte count.
        AudioFormat audioFormat = new AudioFormat(8000.0f, 8, 1, true, false);
        AudioFileFormat.Type fileType = AudioFileFormat.Type.WAVE;
        ByteArrayInputStream input_stream = new ByteArrayInputStream(byte_wav);
        AudioInputStream audioInputStream = new AudioInputStream(input_stream, audioFormat, byte_wav.length);
        
        try 
        {
            // A failed write is logged and not rethrown, so the caller still gets a length back.
            AudioSystem.write(audioInputStream, fileType, outputStream);
        } 
        catch (IOException e) 
        {
            // A message of exactly "Closed", compared trimmed and case-insensitively, is logged as
            // info and not as an error.
            if (StringUtils.isNotBlank(e.getMessage()) && e.getMessage().trim().equalsIgnoreCase("Closed")) 
            {
                logInfo(LogMessages.WRITING_WAV_FILE_CLOSED, e.getMessage());
            } 
            else 
            {
                logError(LogMessages.FAILED_WRITING_WAV_FILE, e.getMessage());
            }
        }
        
        // This reads whatever the write left unconsumed, so after a complete write the returned
        // count is 0, not the size written.
        byte[] output = IOUtils.toByteArray(audioInputStream);
        return output.length;
    }
    
}
