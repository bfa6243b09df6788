/*
 * Stand-in for the notice web service, which can't be had here: a small JDK-only HTTP server that
 * answers serviceBaseService/getNoticeList and serviceBaseService/getNoticeContent from a data file
 * (one notice a line: noticeid, districtId, noticeType, date, title, content, tab-separated).
 * Run from the project root: java stubs/NoticeService.java [port, 8089] [data file, stubs/notices.tsv]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeService
{
	public static void main(String[] args) throws IOException
	{
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8089, args.length > 1 ? args[1] : "stubs/notices.tsv");
	}

	public static HttpServer start(int port, String dataFile) throws IOException
	{
		List<String[]> notices = new ArrayList<String[]>();
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
		{
			notices.add(line.split("\t"));
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/serviceBaseService/getNoticeList", exchange ->
		{
			Map<String, String> query = query(exchange);
			List<String[]> found = new ArrayList<String[]>();
			for (String[] notice : notices)
			{
				if (notice[1].equals(query.get("districtId")))
				{
					found.add(notice);
				}
			}
			int pageSize = Integer.parseInt(query.get("pageSize"));
			int from = (Integer.parseInt(query.get("pageNum")) - 1) * pageSize;
			StringBuilder rows = new StringBuilder();
			for (int i = from; i < Math.min(from + pageSize, found.size()); i++)
			{
				String[] n = found.get(i);
				rows.append(rows.length() == 0 ? "" : ",").append("{\"noticeid\":").append(text(n[0]))
						.append(",\"noticeType\":").append(text(n[2])).append(",\"date\":").append(text(n[3]))
						.append(",\"title\":").append(text(n[4])).append('}');
			}
			reply(exchange, rows.length() == 0 ? "{\"state\":0}"
					: "{\"state\":1,\"count\":" + found.size() + ",\"content\":[" + rows + "]}");
		});
		server.createContext("/serviceBaseService/getNoticeContent", exchange ->
		{
			String noticeId = query(exchange).get("noticeId");
			String body = "{\"state\":0}";
			for (String[] n : notices)
			{
				if (n[0].equals(noticeId))
				{
					body = "{\"state\":1,\"content\":{\"title\":" + text(n[4]) + ",\"content\":" + text(n[5]) + "}}";
				}
			}
			reply(exchange, body);
		});
		server.start();
		return server;
	}

	private static Map<String, String> query(HttpExchange exchange)
	{
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&"))
		{
			String[] kv = pair.split("=", 2);
			query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8));
		}
		return query;
	}

	private static String text(String value)
	{
		return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static void reply(HttpExchange exchange, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
