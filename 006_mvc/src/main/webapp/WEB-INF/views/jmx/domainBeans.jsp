<%@ page contentType="text/html;charset=UTF-8" %>
<%@ taglib prefix="spring" uri="http://www.springframework.org/tags" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<html>
<head><title><spring:message code="JMX MBeans" /></title></head>
<body>
	<jsp:include page="../include/header.jsp" />
	<a href="${pageContext.request.contextPath}/jmx"><spring:message code="Domains..." /></a>
	<h2><spring:message code="{0} MBeans" text="{0} MBeans" arguments="${domain.name}" /></h2>
	<ul>
		<c:forEach var="bean" items="${domainBeans}" varStatus="status">
			<li><a href="${pageContext.request.contextPath}/jmx/${domain.index}/${status.index}"><c:out value="${bean}" /></a></li>
		</c:forEach>
	</ul>
	<jsp:include page="../include/footer.jsp" />
</body>
</html>
