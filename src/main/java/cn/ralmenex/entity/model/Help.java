/*
 * Plain record of one help entry's title and content.
 */
package cn.ralmenex.entity.model;

public class Help 
{
	public String help_title;
	public String help_content;
}
