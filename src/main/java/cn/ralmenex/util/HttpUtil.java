package cn.ralmenex.util;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;

/**
 * 抓取的函数类。选择UTF-8编码。
 */
public class HttpUtil {
	/**
	 * 默认编码，UTF-8
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * 获得编码好的String
	 * 
	 * @param httpEntity
	 *            从HttpClient获得的HttpEntity
	 * @return 转换好的String
	 * @throws ParseException
	 * @throws IOException
	 */
	public static String getEntityString(HttpEntity httpEntity)
			throws ParseException, IOException {
		// UTF-8 applies only when the entity declares no charset of its own.
		return EntityUtils.toString(httpEntity, DEFAULT_ENCODING);
	}

	/**
	 * 获得Byte[]文件
	 * 
	 * @param httpEntity
	 * @return
	 * @throws ParseException
	 * @throws IOException
	 */
	public static byte[] getEntityByteArray(HttpEntity httpEntity)
			throws ParseException, IOException {
		// Reads the entity's content to the end, so an entity that is not repeatable cannot be
		// read again afterwards.
		return EntityUtils.toByteArray(httpEntity);
	}

}
