<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<hr />
<spring:message code="Version {0}" text="Version {0}" arguments="<%= com.gallatix.server.commons.web.Version.getVersion() %>" />
