// Stand-in for the Tungsten client library's ClientRequest: the JSON body of a chat message.
package com.motorolasolutions.bigdata.vip.common;

public class ClientRequest
{
	private Settings settings;
	private Speech[] speech;

	public Settings getSettings()
	{
		return settings;
	}

	public void setSettings(Settings settings)
	{
		this.settings = settings;
	}

	public Speech[] getSpeech()
	{
		return speech;
	}

	public void setSpeech(Speech[] speech)
	{
		this.speech = speech;
	}

	public static class Settings
	{
		private String lang;
		private String timezone;

		public String getLang()
		{
			return lang;
		}

		public void setLang(String lang)
		{
			this.lang = lang;
		}

		public String getTimezone()
		{
			return timezone;
		}

		public void setTimezone(String timezone)
		{
			this.timezone = timezone;
		}
	}

	public static class Speech
	{
		private String query;
		private float confidence;

		public String getQuery()
		{
			return query;
		}

		public void setQuery(String query)
		{
			this.query = query;
		}

		public float getConfidence()
		{
			return confidence;
		}

		public void setConfidence(float confidence)
		{
			this.confidence = confidence;
		}
	}
}
