// Stand-in for the Tungsten client library's ClientResponse: the JSON answer to a chat message.
package com.motorolasolutions.bigdata.vip.common;

public class ClientResponse
{
	private String answer;

	public String getAnswer()
	{
		return answer;
	}

	public void setAnswer(String answer)
	{
		this.answer = answer;
	}
}
