<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<html>
<head><title><spring:message code="Logout" /></title></head>
<body>
	<jsp:include page="include/header.jsp" />
	<p><spring:message code="You have been logged out" /></p>
	<a href="${pageContext.request.contextPath}/jmx"><spring:message code="Log back in" /></a>
	<jsp:include page="include/footer.jsp" />
</body>
</html>
