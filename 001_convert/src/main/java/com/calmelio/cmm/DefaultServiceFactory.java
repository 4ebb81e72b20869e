/*
 * Hands out one ContentService created when the class loads, so every caller shares the same
 * in-memory statuses.
 */
package com.calmelio.cmm;

public class DefaultServiceFactory
{
	private static ContentService contentService = new ContentService();

	public static ContentService createContentService()
	{
		return contentService;
	}
}
