<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="sec" uri="http://www.gallatix.com/tags/security" %>
<%-- Page top: the service name, and for holders of a console role who they are and how to log out --%>
<h1>${serverConfig.serviceName} - <spring:message code="Monitor JMX" /></h1>
<sec:authorize access="${consoleRoles}">
	<form method="post" action="${pageContext.request.contextPath}/logout">
		<spring:message code="Logged in as" /> ${pageContext.request.userPrincipal.name}
		<input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}" />
		<input type="submit" value="<spring:message code="Log Out" />" />
	</form>
</sec:authorize>
<hr />
