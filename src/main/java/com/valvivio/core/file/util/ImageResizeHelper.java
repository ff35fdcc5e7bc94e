package com.valvivio.core.file.util;

import com.valvivio.core.file.constants.FileSystemConstants;
import com.valvivio.core.file.exceptions.ImageResizeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import net.coobird.thumbnailator.Thumbnails;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps Thumbnailator. Input and output are whole images held in memory as byte arrays.
 */
public class ImageResizeHelper {

	/**
	 * Logs under the shared name from FileSystemConstants, not under this class.
	 */
	private static Logger log = LoggerFactory.getLogger(FileSystemConstants.DEFAULT_LOGGER);

	/**
	 * Resizes an image to fit the given bounds using Thumbnailator
	 * 
	 * @param inputImage
	 * @param width
	 * @param height
	 * @return the resized image bytes
	 */
	public byte[] resizeImage(byte[] inputImage, int width, int height) throws ImageResizeException{
		
		ByteArrayInputStream bis = new ByteArrayInputStream(inputImage);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try{
			// Thumbnailator keeps the aspect ratio, so the result fits within the bounds: 800x600
			// into 200x200 gives 200x150.
			Thumbnails.of(bis)
				.size(width,height)
				.toOutputStream(bos);
		}
		catch (IOException e){
			log.error("[Resize Image]IO exception : "+e.toString());		
			// The IO cause is only logged. The thrown exception carries just this message.
			throw new ImageResizeException("Image resize failed : w x h :");		
		} 

		return bos.toByteArray();
	}

	/**
	 * Scales an image by the given factor using Thumbnailator
	 * 
	 * @param inputImage
	 * @param scale
	 * @return the scaled image bytes
	 */
	public byte[] resizeImage(byte[] inputImage, float scale) throws ImageResizeException{

		ByteArrayInputStream bis = new ByteArrayInputStream(inputImage);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		try{
			// A scale of 0.5 on an 800x600 image gives 400x300.
			Thumbnails.of(bis)
				.scale(scale)
				.toOutputStream(bos);
		}
		catch (IOException e){
			log.error("[Resize Image]IO exception : "+e.toString());		
			throw new ImageResizeException("Image resize failed : scale :");		
		} 

		return bos.toByteArray();
	}
}
