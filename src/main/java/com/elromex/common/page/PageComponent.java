/*
 * Renders a pagination bar. It reads a PageInfo named "page" from the Struts value stack, clamps
 * the current page number, and merges a Velocity template with the page numbers, the target action
 * and an extra query string. PageTag builds one component per request and supplies the engine and
 * the template path. end runs when the tag closes and writes the template output in place of the
 * tag body.
 */
package com.elromex.common.page;

import com.opensymphony.xwork2.util.ValueStack;

import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.components.Component;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.ui.velocity.VelocityEngineUtils;
import org.springframework.web.util.HtmlUtils;

public class PageComponent extends Component {

	private Log log = LogFactory.getLog(getClass());
	private String action;
	private String vm;

	private String otherParams;

	private VelocityEngine engine;

	public PageComponent(final ValueStack stack, String vm, String action,
			String otherParams, VelocityEngine engine) {
		super(stack);
		this.action = action;
		this.vm = vm;
		// A null or blank value is stored as null, and any other value is HTML-escaped so it can
		// sit inside markup; for example a=1&b=2 becomes a=1&amp;b=2.
		this.otherParams = (otherParams == null) ? null
				: ("".equals(otherParams.trim()) ? null : HtmlUtils
						.htmlEscape(otherParams.trim()));

		this.engine = engine;
	}

	/**
	 * @see org.apache.struts2.components.Component#end(java.io.Writer,
	 *      java.lang.String)
	 */
	public boolean end(Writer writer, String body) {
		try {
			ValueStack stack = this.getStack();
			PageInfo page = (PageInfo) stack.findValue("page", PageInfo.class);
			int currentPageNo = page.getCurrentPageNo(); // 当前页
			int totalCount = page.getTotalCount(); // 总记录数
			// A zero page size is passed on as 1.
			int pageSize = ((page.getPageSize() == 0) ? 1 : page.getPageSize()); // 每页记录数
			int totalPage = page.getTotalPage();

			// Pages below 2 become 1, and pages past totalPage become totalPage; for example, page
			// 7 of 5 gives 5.
			currentPageNo = ((currentPageNo > 1) ? ((currentPageNo < totalPage) ? currentPageNo
					: totalPage)
					: 1);

			// With zero records nothing is rendered, but the tag is still closed below.
			if (totalCount > 0) {
				// The field itself gains a leading "&" so the template can append it after its own
				// parameters, which means a second end call would prefix it again.
				otherParams = (otherParams == null) ? "" : ("&" + otherParams);

				Map<String, Object> context = new HashMap<String, Object>();
				context.put("_pre", new Integer(currentPageNo - 1));
				context.put("_current", new Integer(currentPageNo));
				context.put("_next", new Integer(currentPageNo + 1));
				context.put("_totalCount", new Integer(totalCount));
				context.put("_totalPage", new Integer(totalPage));
				context.put("_pageSize", new Integer(pageSize));
				context.put("_action", action);
				context.put("_otherParams", otherParams);
				// "_pn" is the page-number parameter name, and PageTag drops it from otherParams.
				context.put("_pageNoStr", "_pn");

				VelocityEngineUtils.mergeTemplate(this.engine, this.vm, context, writer);

			}
		} catch (Exception e) {
			// Any failure, including a missing "page" value, is only logged, and the tag still
			// closes.
			log.error(this.getClass().getName() + "#end Exception!", e);
		}
		return super.end(writer, "");
	}

	/**
	 * 获取otherParams
	 * 
	 * @return otherParams
	 */
	public String getOtherParams() {
		return otherParams;
	}

	/**
	 * 设置otherParams
	 * 
	 * @param otherParams
	 *            otherParams
	 */
	public void setOtherParams(String otherParams) {
		this.otherParams = HtmlUtils.htmlEscape(otherParams);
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
