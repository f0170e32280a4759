/*
 * Wraps a string and pulls values out of simple XML-like markup by plain substring search, without
 * a parser. Lookups find the first literal open tag and the first matching close tag, take the
 * text between them and strip a CDATA wrapper; FindTagOffset is the cursor form that TagToArray
 * and TagToStringArray call repeatedly to collect each occurrence in order. ReplaceTag and
 * AppendTag return new instances, but Integer and Long may overwrite text itself.
 */
package com.melnolin.gPhone.util;

import java.util.ArrayList;

public class NSString 
{
	public 	String		text;
	
	public String getText(){
		return text;
	}
	
	public int Integer(){
		// Empty text is turned into "0" in place, so an empty tag parses as zero; non-numeric text
		// throws NumberFormatException.
		if(text.length() == 0) text = "0";
		return Integer.valueOf(text);
	}

	public long Long(){
		if(text.length() == 0) text = "0";
		return Long.valueOf(text);
	}

	public int intValue(){
		return Integer();
	}

	public NSString(String string)
	{
		text = string;
	}
	
	/**
	 * A missing tag, or a close tag found before the open tag, yields an NSString with empty text
	 * rather than null.
	 */
	public NSString FindTag(String key)
	{
		int 	offset1, offset2;
		String 	s1 = "<" + key + ">";
		String 	s2 = "</" + key + ">";
		
		offset1 = text.indexOf(s1);
		offset2 = text.indexOf(s2);			
		String result = "";
		
		if(offset2 > offset1 && offset1 >= 0 && offset2 >= 0)
		{
			result = text.substring(offset1 + s1.length(), offset2);
			// Strips the nine-character CDATA opening and the three-character closing from the
			// value.
			if(result.startsWith("<![CDATA["))	result = result.substring(9, result.length() - 3);
		}

		return new NSString(result);
	}

	public int FindTagOffset(String key, int offset, NSString result)
	{
		int offset1, offset2;
		String s1 = "<" + key + ">";
		String s2 = "</" + key + ">";
		
		offset1 = text.indexOf(s1, offset);
		// The close tag is searched from the open tag's position, so each call pairs the next open
		// tag with the first close tag after it.
		offset2 = text.indexOf(s2, offset1);			
		result.text = "";
		
		if(offset2 > offset1 && offset1 >= 0 && offset2 >= 0)
		{
			result.text = text.substring(offset1 + s1.length(), offset2);
			if(result.text.startsWith("<![CDATA["))	result.text = result.text.substring(9, result.text.length() - 3);
				
			offset = offset2;
		}
		else
		{
			offset = -1;
		}
		
		// Returns the close tag's index as the cursor for the next call, or -1; e.g. on
		// "<a>1</a><a>2</a>" from 0 it fills "1" and returns 4, then from 4 fills "2" and returns
		// 12, then returns -1.
		return offset;
	}
	
	/**
	 * Unlike FindTag, a missing tag gives null, so callers can tell an absent tag from an empty
	 * one.
	 */
	public NSString HasTag(String key)
	{
		int 	offset1, offset2;
		String 	s1 = "<" + key + ">";
		String 	s2 = "</" + key + ">";
		NSString result = null;
		
		offset1 = text.indexOf(s1);
		offset2 = text.indexOf(s2);			
		
		if(offset2 > offset1 && offset1 >= 0 && offset2 >= 0)
		{
			String s3 = text.substring(offset1 + s1.length(), offset2);
			if(s3.startsWith("<![CDATA["))	s3 = s3.substring(9, s3.length() - 3);
			result = new NSString(s3);
		}

		return result;
	}

		
	public NSString ReplaceTag(String key, String value)
	{
		int 	offset1, offset2;
		String 	s1 = "<" + key + ">";
		String 	s2 = "</" + key + ">";
		NSString result;
		
		offset1 = text.indexOf(s1);
		offset2 = text.indexOf(s2);			
		
		if(offset2 > offset1 && offset1 >= 0 && offset2 >= 0)
		{
			// Only the first occurrence's content is replaced; when the tag is absent the value is
			// appended as a new element at the end.
			String s3 = text.substring(0, (offset1 + s1.length())) + value + text.substring(offset2, text.length());
			result = new NSString(s3);
		}
		else
		{
			result = AppendTag(key, value);
		}
		
		return result;
	}
	
	public NSString AppendTag(String key, String value)
	{
		String s3 = text + "<" + key + ">" + value + "</" + key + ">";
		
		return new NSString(s3);
	}
	
	////////////////////////////////////
	
	public ArrayList<NSString> TagToArray(String tag)
	{
		int 		offset = 0;
		ArrayList<NSString>	ary = new ArrayList<NSString>();
		
		while(true)
		{
			NSString info = new NSString("");
			offset = FindTagOffset(tag, offset, info);
			// The loop ends when FindTagOffset returns -1; a found tag always returns a close-tag
			// index above zero, so no match is dropped.
			if(offset <= 0) break;
			
			ary.add(info);
		}
		
		return ary;
	}	

	public ArrayList<String> TagToStringArray(String tag)
	{
		int 		offset = 0;
		ArrayList<String>	ary = new ArrayList<String>();
		
		while(true)
		{
			NSString info = new NSString("");
			offset = FindTagOffset(tag, offset, info);
			if(offset <= 0) break;
			
			ary.add(info.text);
		}
		
		return ary;
	}	
}
