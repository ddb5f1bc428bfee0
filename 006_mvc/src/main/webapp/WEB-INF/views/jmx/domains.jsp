<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title><spring:message code="JMX Domains" /></title></head>
<body>
	<jsp:include page="../include/header.jsp" />
	<c:forEach var="error" items="${errors}">
		<p><b><c:out value="${error}" /></b></p>
	</c:forEach>
	<h2><spring:message code="JMX Domains" /></h2>
	<ul>
		<c:forEach var="domain" items="${domains}" varStatus="status">
			<li><a href="${pageContext.request.contextPath}/jmx/${status.index}"><c:out value="${domain}" /></a></li>
		</c:forEach>
	</ul>
	<jsp:include page="../include/footer.jsp" />
</body>
</html>
