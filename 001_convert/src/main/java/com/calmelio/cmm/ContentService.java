package com.calmelio.cmm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Keeps each content item's status in memory; the application's own content store is not part of
 * this code.
 */
public class ContentService
{
	private static Logger logger = Logger.getLogger(ContentService.class);
	private Map<Long, Integer> statuses = new ConcurrentHashMap<Long, Integer>();

	public void changeContentStatus(long[] contentIds, int statusId)
	{
		for (long contentId : contentIds)
		{
			logger.debug("content " + contentId + " status:" + statusId);
			statuses.put(contentId, statusId);
		}
	}

	public Integer getContentStatus(long contentId)
	{
		return statuses.get(contentId);
	}
}
