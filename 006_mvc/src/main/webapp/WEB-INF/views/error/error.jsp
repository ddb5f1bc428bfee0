<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title><spring:message code="Error" /></title></head>
<body>
	<jsp:include page="../include/header.jsp" />
	<h2><spring:message code="An unexpected error has occurred" /></h2>
	<p><spring:message code="Something went wrong in the action you have requested. " />
		<spring:message code="You can go back to the initial page and inform the system administrator of the error." /></p>
	<p><b><c:out value="${errorCode}" /></b></p>
	<a href="${pageContext.request.contextPath}/jmx"><spring:message code="Continue" /></a>
	<jsp:include page="../include/footer.jsp" />
</body>
</html>
