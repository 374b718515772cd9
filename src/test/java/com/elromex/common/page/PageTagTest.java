/*
 * Runs PageTag the way a JSP container would, on a mock request carrying q=a b and _pn, and checks
 * which previous and next page links it writes. Class-wide setup gives the tag a Struts Dispatcher
 * and a Spring root web context holding a Velocity engine. Each render builds a fresh value stack
 * holding a PageInfo with 10 rows per page.
 */
package com.elromex.common.page;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.util.ValueStack;
import com.opensymphony.xwork2.util.ValueStackFactory;

import java.util.HashMap;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.dispatcher.Dispatcher;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.context.support.StaticApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.ui.velocity.VelocityEngineFactoryBean;
import org.springframework.web.context.WebApplicationContext;

import static org.junit.Assert.*;

public class PageTagTest {
	private static MockServletContext servletContext = new MockServletContext();
	// one tag per test, reused as a container's tag pool reuses it
	private PageTag tag = new PageTag();
	private String currentURI = "/current.action";

	@BeforeClass
	public static void setUpStrutsAndSpring() {
		// setInstance makes this dispatcher the one that Dispatcher.getInstance returns in render.
		Dispatcher dispatcher = new Dispatcher(servletContext, new HashMap<String, String>());
		dispatcher.init();
		Dispatcher.setInstance(dispatcher);
		StaticApplicationContext root = new StaticApplicationContext();
		MutablePropertyValues engine = new MutablePropertyValues();
		// The engine loads its resources from the classpath through Spring's resource loading
		// rather than as files.
		engine.addPropertyValue("resourceLoaderPath", "classpath:");
		engine.addPropertyValue("preferFileSystemAccess", false);
		root.registerSingleton("velocityEngine", VelocityEngineFactoryBean.class, engine);
		root.refresh();
		// Storing the context under this attribute is how Spring's web utilities find the root
		// context from the servlet context.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, root);
	}

	@Test
	public void linksTheNeighbourPages() throws Exception {
		// Page 2 of 35 rows at 10 per page is page 2 of 4, so the tag links pages 1 and 3, keeps q
		// encoded as a+b, and writes no link to page 2 itself.
		String html = render("/list.action", 2, 35);
		assertTrue(html, html.contains("href=\"/list.action?_pn=1&q=a+b\""));
		assertTrue(html, html.contains("href=\"/list.action?_pn=3&q=a+b\""));
		assertTrue(html, html.contains("2/4"));
		assertFalse(html, html.contains("_pn=2"));
	}

	@Test
	public void linksOnlyWhereThereIsAPage() throws Exception {
		// With no action given, the link uses the URI found under CURRENT_URI_NAME; changing it
		// shows the reused tag reads it on every render.
		assertTrue(render(null, 2, 35).contains("href=\"/current.action?_pn=1"));
		currentURI = "/other.action";
		assertTrue(render(null, 2, 35).contains("href=\"/other.action?_pn=1"));
		// The first page gets no previous link and the last page, 4 of 4, gets no next link.
		assertFalse(render("/list.action", 1, 35).contains("_pn=0"));
		assertFalse(render("/list.action", 4, 35).contains("_pn=5"));
		// Zero rows make zero pages, and the tag writes nothing.
		assertEquals("", render("/list.action", 1, 0));
	}

	/**
	 * Runs the tag as a JSP container does, on a value stack holding the page.
	 */
	private String render(String action, int pageNo, int totalCount) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest(servletContext);
		request.addParameter("q", "a b");
		request.addParameter("_pn", String.valueOf(pageNo));
		MockHttpServletResponse response = new MockHttpServletResponse();
		ValueStack stack = ValueStackFactory.getFactory().createValueStack();
		// The context map comes from the dispatcher, and the stack is reachable both through
		// ActionContext and through the request attribute.
		stack.getContext().putAll(Dispatcher.getInstance().createContextMap(request, response, null, servletContext));
		ActionContext.setContext(new ActionContext(stack.getContext()));
		request.setAttribute(ServletActionContext.STRUTS_VALUESTACK_KEY, stack);
		PageInfo page = new PageInfo();
		page.setCurrentPageNo(pageNo);
		page.setPageSize(10);
		page.setTotalCount(totalCount);
		// The page goes under "page", the name PageInfo is meant to be left under.
		stack.set("page", page);
		stack.set(PageTag.CURRENT_URI_NAME, currentURI);

		MockPageContext pageContext = new MockPageContext(servletContext, request, response);
		// The reused tag gets a new page context for each render.
		tag.setPageContext(pageContext);
		// a container sets only the attributes that the page gives
		if (action != null)
			tag.setAction(action);
		tag.doStartTag();
		tag.doEndTag();
		// The writer is flushed so the tag's output reaches the mock response before it is read.
		pageContext.getOut().flush();
		return response.getContentAsString();
	}
}
