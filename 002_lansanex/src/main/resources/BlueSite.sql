-- Schema of the ODBC data source BlueSite: the topics the applet shows.
CREATE TABLE IF NOT EXISTS Topic (TopicName VARCHAR(255));
