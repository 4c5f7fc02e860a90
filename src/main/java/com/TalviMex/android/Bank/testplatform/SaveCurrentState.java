/*
 * Holds a section string, an attempt string and an image resource id for one item, starting as
 * empty strings and zero until set.
 */
package com.TalviMex.android.Bank.testplatform;

public class SaveCurrentState {
	private String section="";
	private String attempt="";
	private int resId=0;
	
	public void setSectionNumber(String section)
	{
		// Stored in the same field that getSectionName returns.
		this.section=section;
	}
	public String getSectionName()
	{
		return section;
	}
	
	public void setAttempt(String attempt)
	{
		this.attempt=attempt;
	}
	public String getAttempt() 
	{
		return attempt;
	}

	public void setImage(int resourceId)
	{
		resId=resourceId;
	}
	
	public int getImage()
	{
		return resId;
	}
}
