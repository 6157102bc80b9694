package com.mitebex.apex.model;

/**
 * Immutable; instances are built only through the two static factories.
 */
public class ImageImpl implements Image {

	private final String url;
	private final boolean isDeletable;
		
	/**
	 * For an image file that belongs to one recipient and may be deleted once unused.
	 */
	public static ImageImpl deletableImage(String url) {
		return new ImageImpl(url, true);
	}
	
	/**
	 * For a shared, static image file that must stay on disk even when unused.
	 */
	public static ImageImpl permanentImage(String url) {
		return new ImageImpl(url, false);
	}
		
	/**
	 * Chose to use a static factory method so that these objects can be created
	 * with out the tension of boolean flags (e.g. really come up with a good 
	 * variable name when calling a constructor with a giant boolean, like:
	 *  new ImageImpl("blah.png", true|false)?
	 * 
	 * @param isDeletable TRUE if this image on disk exist for the pupose of 
	 * being used by just one recipient, and  can be deleted once the purpose
	 * of the image is no longer needed; FALSE when the image on disk is 
	 * static, and should not be deleted even if it is no longer in use
	 */
	private ImageImpl(String url, boolean isDeletable) {
		this.url = url;
		this.isDeletable = isDeletable;
	}
	
	@Override
	public String getUrl() {
		return url;
	}

	@Override
	public boolean isDeletable() {
		return isDeletable;
	}
	
}
