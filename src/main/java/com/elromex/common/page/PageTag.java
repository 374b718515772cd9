/*
 * Struts JSP tag that creates a PageComponent for each request. It picks the link target, collects
 * the request parameters into a query string and fetches the Velocity engine bean from the root
 * Spring context. The action and vm values come from tag attributes, and vm defaults to
 * vm/page/default.vm.
 */
package com.elromex.common.page;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.components.Component;
import org.apache.struts2.views.jsp.ComponentTagSupport;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.WebApplicationContext;

public class PageTag extends ComponentTagSupport {
	/**
	 * Value-stack key that supplies the action when the tag sets none.
	 */
	public static String CURRENT_URI_NAME = "currentURI";
	/**
	 * Charset used to URL-encode parameter values.
	 */
	private static final String REQUSET_ENCODING = "gbk";

	private String action;
	private String vm = "vm/page/default.vm";

	public Component getBean(final ValueStack stack,
			final HttpServletRequest request, HttpServletResponse response) {
		// Falls back to the current URI from the value stack when no action is set on the tag.
		// The fallback stays local, so a pooled tag reads each request's own URI.
		String action = this.action;
		if (action == null) {
			action = (String) stack.findValue(CURRENT_URI_NAME,
					String.class);
		}

		Set<String> excluedsSet = getExcluedsSet();

		String otherParams = getOtherParams(request, excluedsSet);

		// Requires a root WebApplicationContext that holds a bean named velocityEngine; getBean
		// throws if no such bean exists.
		ServletContext sc = ServletActionContext.getServletContext();
		ApplicationContext parent = (ApplicationContext) sc
				.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
		VelocityEngine engine = (VelocityEngine) parent.getBean("velocityEngine");

		return new PageComponent(stack, this.vm, action, otherParams,engine);
	}

	/**
	 * 拼接请求参数，忽略指定的参数*/
	private String getOtherParams(HttpServletRequest request,
			Set<String> excluedsSet) {
		// Every non-empty value of every non-excluded parameter becomes &key=value, with the value
		// URL-encoded in gbk and the key written as is, so repeated values repeat the key. For
		// example, a=1, b={"x y",""} and _pn=3 give a=1&b=x+y.
		StringBuffer sb = new StringBuffer();
		Enumeration enums = request.getParameterNames();
		while (enums.hasMoreElements()) {
			String key = (String) enums.nextElement();
			String[] values = request.getParameterValues(key);
			if (!isExcludeParam(excluedsSet, key) && values != null
					&& values.length != 0) {
				for (int i = 0; (values != null) && (i < values.length); i++) {
					if (!StringUtils.isEmpty(values[i])) {
						try {
							sb
									.append("&")
									.append(key)
									.append("=")
									.append(
											URLEncoder.encode(values[i],
													REQUSET_ENCODING));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		// Strips the leading "&"; the result is an empty string when no parameter was kept.
		return (sb.length() > 0) ? sb.substring(1) : sb.toString();
	}

	private boolean isExcludeParam(Set<String> excluedsSet, String param) {
		if (excluedsSet == null)
			return false;
		return excluedsSet.contains(param);
	}

	private Set<String> getExcluedsSet() {

		Set<String> set = new HashSet<String>();
		// The page-number parameter is excluded so each page link can set its own.
		set.add("_pn");
		return set;
	}

	public String getAction() {
		return this.action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * 获取vm
	 * 
	 * @return vm
	 */
	public String getVm() {
		return vm;
	}

	/**
	 * 设置vm
	 * 
	 * @param vm
	 *            vm
	 */
	public void setVm(String vm) {
		this.vm = vm;
	}

}
