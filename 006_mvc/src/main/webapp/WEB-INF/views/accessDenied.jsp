<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<html>
<head><title><spring:message code="Error - Access Denied" /></title></head>
<body>
	<jsp:include page="include/header.jsp" />
	<h2><spring:message code="Error - Access Denied" /></h2>
	<p><spring:message code='Access is denied to user "{0}" with permissions {1}.' text='Access is denied to user "{0}" with permissions {1}.'
		arguments="${pageContext.request.userPrincipal.name}|${pageContext.request.userPrincipal.authorities}" argumentSeparator="|" /></p>
	<form method="post" action="${pageContext.request.contextPath}/logout">
		<input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}" />
		<input type="submit" value="<spring:message code="Log Out" />" />
	</form>
	<jsp:include page="include/footer.jsp" />
</body>
</html>
