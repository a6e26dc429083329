-- Stand-in of the host platform's API (not the real platform): the host tables that the project reads, in the in-memory H2 database.
CREATE TABLE IF NOT EXISTS t_ai_sysparam (
    fkey VARCHAR(200),
    fvalue VARCHAR(2000)
);

CREATE TABLE IF NOT EXISTS t_gl_voucherentry (
    fid BIGINT,
    fentryid BIGINT
);
