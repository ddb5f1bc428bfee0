<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title><spring:message code="Login" /></title></head>
<body>
	<jsp:include page="include/header.jsp" />
	<c:if test="${param.error != null}">
		<p><b><spring:message code="Error - Login failed." /></b> <spring:message code="The user is either unknown or the password is incorrect" /></p>
	</c:if>
	<p><spring:message code="Welcome." /> <spring:message code="Please enter your username and password to continue." /></p>
	<form method="post" action="${pageContext.request.contextPath}/login">
		<spring:message code="Username: " /> <input type="text" name="username" /><br />
		<spring:message code="Password: " /> <input type="password" name="password" /><br />
		<input type="hidden" name="${_csrf.parameterName}" value="${_csrf.token}" />
		<input type="submit" value="<spring:message code="Log in" />" />
	</form>
	<jsp:include page="include/footer.jsp" />
</body>
</html>
