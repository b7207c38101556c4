# runs only if the chain is used instead of the exact file
INSERT INTO exact VALUES ('8-9');
