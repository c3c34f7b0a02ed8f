package cn.ralmenex.util;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.annotate.JsonSerialize;

public class JsonUtil {
	private static volatile ObjectMapper objectMapper;

	private static final Object lock = new Object();

	/**
	 * 获得序列化的单例类。
	 * 
	 * @return
	 */
	private static ObjectMapper getMapper() {
		// Every mapper built here omits null fields when writing and ignores unknown JSON
		// properties when reading.
		if (objectMapper == null) {
			synchronized (lock) {
				if (objectMapper == null) {
					// published only once configured
					ObjectMapper mapper = new ObjectMapper();
					// 序列化不对null值进行序列化
					mapper.getSerializationConfig().setSerializationInclusion(
							JsonSerialize.Inclusion.NON_NULL);
					// 遇到未知属性会不会抱错误，false为 跳过不报错
					mapper.getDeserializationConfig().set(
							DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					objectMapper = mapper;
				}
			}
		}
		return objectMapper;
	}

	/**
	 * 将Json对象转换成对应对象。注意。由于该Json对象依赖于反射机制获得。所以被依赖的类必须提供默认构造函数。
	 * 
	 * @param byteArray
	 *            字节数组
	 * @param clazz
	 *            希望被转换成的对象类型
	 * @return 转换后的对象
	 * @throws IOException
	 */
	public static <E> E getObject(byte[] byteArray, Class<E> clazz)
			throws IOException {
		// Parses the whole array. The target class needs a default constructor.
		return getMapper().readValue(byteArray, 0, byteArray.length, clazz);
	}

	/**
	 * 将Json对象转换成对应对象。注意。由于该Json对象依赖于反射机制获得。所以被依赖的类必须提供默认构造函数。
	 * 
	 * @param jsonString
	 *            json字符串
	 * @param clazz
	 *            希望被转换成的对象类型
	 * @return 转换后的对象
	 * @throws IOException
	 */
	public static <E> E getObject(String jsonString, Class<E> clazz)
			throws IOException {
		return getMapper().readValue(jsonString, clazz);
	}

	/**
	 * 将Json对象转换成对应对象。注意。由于该Json对象依赖于反射机制获得。所以被依赖的类必须提供默认构造函数。
	 * 
	 * @param jsonFile
	 *            json文件
	 * @param clazz
	 *            希望被转换成的对象类型
	 * @return 转换后的对象
	 * @throws IOException
	 */
	public static <E> E getObject(File jsonFile, Class<E> clazz)
			throws IOException {
		return getMapper().readValue(jsonFile, clazz);
	}

	/**
	 * 将一个对象序列化为Json字符串
	 * 
	 * @param object
	 *            带转化为字符串的对象
	 * @return Json字符串
	 * @throws IOException
	 */
	public static String getJsonString(Object object) throws IOException {
		return getMapper().writeValueAsString(object);
	}

	/**
	 * 将map结构中的object转换成JavaBean对象
	 * 
	 * @param fromValue
	 *            源对象
	 * @param clazz
	 *            希望被转换成的对象类型
	 * @return 转换后的对象
	 */
	public static <E> E getObject(Object fromValue, Class<E> clazz) {
		// Converts already-parsed structures, such as maps, without going through a string. It
		// throws unchecked exceptions rather than IOException.
		return getMapper().convertValue(fromValue, clazz);
	}

	/**
	 * 将对象写入Json文件
	 * 
	 * @param resultFile
	 *            写入的文件
	 * @param object
	 *            序列化的结果对象
	 * @throws IOException
	 */
	public static void writeJsonFile(File resultFile, Object object)
			throws IOException {
		getMapper().writeValue(resultFile, object);
	}

}
