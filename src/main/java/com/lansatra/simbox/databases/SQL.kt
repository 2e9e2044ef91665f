/*
 * Builds SQL query strings for message threads, call history, contacts and card slots, and runs
 * none of them itself. Most string arguments go through escape and sit inside single quotes, while
 * integer card statuses go in as digits. Message and dial counts join their table to cardInfo on
 * imsi, and contact queries keep only contacts whose groupSimCard row has the given groupid.
 * missCallCountStep1 must run before missCallCountStep2, which takes its startTime from the first
 * result.
 */
package com.lansatra.simbox.databases

object SQL {

    // Doubles single quotes so a value cannot break out of a quoted SQL literal
    private fun escape(value: String): String = value.replace("'", "''")

    object MESSAGE_HISTORY {

        // Grouping by contactKey gives one row per contact that holds this number under the given
        // groupid, and limit 1 keeps the group with the lowest rowId.
        fun checkPhone(number: String, imsi: String): String {
            return (
                    "SELECT *,GROUP_CONCAT(number) as allnumber FROM phone A \n"
                            + "where A.contactKey in ( select contactKey FROM groupSimCard where groupid ='${escape(imsi)}') \n"
                            + "AND (number = '${escape(number)}') Group By A.contactKey order by A.rowId asc limit 1;"
                    )
        }

        // Same as checkPhone but without the limit, so every matching contact comes back, lowest
        // rowId first.
        fun checkPhones(number: String, imsi: String): String {
            return (
                    "SELECT *,GROUP_CONCAT(number) as allnumber FROM phone A \n"
                            + "where A.contactKey in ( select contactKey FROM groupSimCard where groupid ='${escape(imsi)}') \n"
                            + "AND (number = '${escape(number)}') Group By A.contactKey order by A.rowId asc;"
                    )
        }

        // In SQLite the bare columns next to max(time) come from the row holding that maximum, so
        // each number yields its newest message. Grouping is by number alone, so one number used
        // on two cards forms one row. The left join keeps threads with no contact, and their
        // header is null.
        fun messageAll(): String {
            return """select a.*,b.header from (select imsi,number,max(time) time,cardName,isRead,contactName,contactKey,text from message group by number order by time desc) a left join groupContact b on a.contactKey =  b.rowid"""
                .trimMargin()
        }

        // isread=0 is applied before grouping, so each row shows the newest unread message of a
        // number, not its newest message overall.
        fun messageUnread(): String {
            return """select a.*,b.header from (select imsi,number,max(time) time,cardName, isRead,contactName,contactKey,text from message  where isread=0 group by number order by time desc) a left join groupContact b on a.contactKey =  b.rowid"""
                .trimMargin()
        }

        // The imsi filter runs before grouping, so each number's latest message is taken from this
        // card only.
        fun messageByImsi(imsi: String): String {
            return """select a.*,b.header from (select imsi,number,max(time) time,cardName, isRead,contactName,contactKey,text from message  where imsi='${escape(imsi)}' group by number order by time desc) a left join groupContact b on a.contactKey =  b.rowid"""
                .trimMargin()
        }

        // searchStr is matched as a substring of text, number or contactName, so "12" matches the
        // number 5123. Filtering happens before grouping, so the row shows the newest matching
        // message.
        fun messageBySearch(searchStr: String, imsi: String): String {
            return """select a.*,b.header from (select imsi,number,max(time) time,cardName, isRead,contactName,contactKey,text from message  where imsi='${escape(imsi)}' and (text like '%${escape(searchStr)}%' or number like '%${escape(searchStr)}%' or contactName like '%${escape(searchStr)}%') group by number order by time desc) a left join groupContact b on a.contactKey =  b.rowid"""
                .trimMargin()
        }

        // A message counts only if its imsi has a cardInfo row with this cardStatus. Unread
        // messages from cards without a cardInfo row are not counted.
        fun messageUnReadCount(cardStatus: Int): String {
            return "select count(*) from message, cardInfo where message.isRead=0 and cardInfo.cardStatus=$cardStatus and message.imsi = cardInfo.imsi"
        }

        // Returns one imsi per unread message, so an imsi repeats once for each of its unread
        // messages.
        fun messageUnRead(cardStatus: Int): String {
            return "select  message.imsi from message, cardInfo where message.isRead=0 and cardInfo.cardStatus=$cardStatus and message.imsi = cardInfo.imsi"
        }

        fun messageUnReadOnLine(): String {
            return "select  message.imsi from message, cardInfo where message.isRead=0 and cardInfo.cardStatus=0 and message.imsi = cardInfo.imsi and cardInfo.onLine ='1'"
        }

        // Takes in cards with cardStatus 1 as well as cards whose onLine is '0', whatever their
        // status.
        fun messageUnReadOutLine(): String {
            return "select  message.imsi from message, cardInfo where message.isRead=0 and message.imsi = cardInfo.imsi and (cardInfo.cardStatus=1 or cardInfo.onLine ='0')"
        }

    }

    object DIALING_HISTORY {

        /**
         * The first half of the union gives the latest call per number for calls without a
         * contact. The second half finds the latest startTime per contactKey and joins back to the
         * full row. UNION pairs columns by position, so A.* lines up only if dialHistory's columns
         * follow the first half's order with startTime last. If two calls of one contact share the
         * max startTime, both rows appear.
         */
        fun dialingByImsi(imsi: String): String {
            return """select *from( SELECT number,contactName,cardName,imsi,isDelete,contactKey,countryCode,duration,dialStatus,token,isRead, max(startTime) startTime
                    FROM dialHistory
                    where (contactKey is null or contactKey = '') and imsi='${escape(imsi)}' GROUP BY number
                        union
                        select A.*
                        from dialHistory A,
                            (select max(startTime) startTime, C.contactKey
                        from dialHistory C,
                            (select distinct (contactKey)
                        from dialHistory
                        where contactKey is not null and imsi='${escape(imsi)}' and contactKey != '') D
                    where imsi='${escape(imsi)}' and C.contactKey = D.contactKey
                    group by C.contactKey) B
                    where A.startTime = B.startTime
                    and A.contactKey = B.contactKey)c order by c.startTime desc;"""
        }

        /**
         * key is added after AND as it stands, so it must be a complete SQL condition. The result
         * gives the time of the latest call whose dialStatus is not '1'.
         */
        fun missCallCountStep1(key: String): String {
            return "SELECT MAX(startTime) AS startTime ,dialStatus  FROM dialHistory WHERE dialStatus<>'1' AND $key"
        }

        /**
         * startTime is the value from missCallCountStep1 and is not quoted. Only rows strictly
         * later than it are counted as noAcceptCount.
         */
        fun missCallCountStep2(startTime: String, key: String): String {
            return "SELECT *, COUNT(dialStatus) AS noAcceptCount FROM dialHistory WHERE startTime > $startTime AND $key"
        }

        /**
         * The inner join leaves out contacts with no phone row. When only a number matches,
         * group_concat lists just the matching numbers. When the name or spelling matches, it
         * lists every phone of the contact.
         */
        fun contactBySearch(msg: String, groupId: String): String {
            return """SELECT A.contactKey,A.contactName,A.header,A.spell,A.firstCharSpell,A.rowid,group_concat(B.number) AS number FROM  groupContact A
            INNER JOIN phone B ON A.rowid=B.contactKey
            AND A.rowid in ( select contactKey FROM groupSimCard where groupid ='${escape(groupId)}')
            AND (A.contactName like '%${escape(msg)}%' or A.spell like '%${escape(msg)}%' or A.firstCharSpell like '%${escape(msg)}%' or number like '%${escape(msg)}%') Group By A.rowid"""
        }

        /**
         * Returns each contact in the group that has at least one phone, with all of its numbers
         * joined by group_concat.
         */
        fun searchAllContactByImsi(groupId: String): String {
            return """SELECT A.contactKey,A.contactName,A.header,A.spell, A.rowid,group_concat(B.number) AS number FROM  groupContact A
            INNER JOIN phone B ON A.rowid=B.contactKey
            AND A.rowid in ( select contactKey FROM groupSimCard where groupid ='${escape(groupId)}') Group By A.rowid"""
        }

        fun dialHistoryBySearch(searchStr: String, imsi: String): String {
            return """select * from(SELECT number,contactName,cardName,imsi,isDelete,contactKey,countryCode,duration,dialStatus,token,isRead, max(startTime) startTime
                    FROM dialHistory
                    where (contactKey is null or contactKey = '') and imsi='${escape(imsi)}' and (number like '%${escape(searchStr)}%' or contactName like '%${escape(searchStr)}%') GROUP BY number
                    union
                    select A.*
                    from dialHistory A,
                         (
                             select max(startTime) startTime, C.contactKey
                             from dialHistory C,(select distinct (contactKey) from dialHistory where contactKey is not null and imsi='${escape(imsi)}' and contactKey != '') D
                             where imsi='${escape(imsi)}' and C.contactKey = D.contactKey and (number like '%${escape(searchStr)}%' or contactName like '%${escape(searchStr)}%') group by C.contactKey
                         ) B
                    where A.startTime = B.startTime and A.contactKey = B.contactKey
                    )c order by c.startTime desc"""
        }

        fun dialUnReadCount(cardStatus: Int): String {
            return "select count(*) from dialhistory, cardInfo where dialhistory.isRead=0 and cardInfo.cardStatus=$cardStatus and dialhistory.imsi = cardInfo.imsi"
        }

        /**
         * Like dialUnReadCount, but returns one imsi per unread call instead of a count.
         */
        fun dialUnRead(cardStatus: Int): String {
            return "select dialhistory.imsi from dialhistory, cardInfo where dialhistory.isRead=0 and cardInfo.cardStatus=$cardStatus and dialhistory.imsi = cardInfo.imsi"
        }

        /**
         * If several phone rows share the number, all of their contacts are checked. If none
         * does, the count is 0.
         */
        fun isContactExistOnSim(number: String, imsi: String): String {
            return "select count(*) as sum from groupSimCard where contactKey in (select contactKey from phone where number='${escape(number)}') and groupid = '${escape(imsi)}'"
        }

        fun dialUnReadOnline(): String {
            return "select dialhistory.imsi from dialhistory, cardInfo where dialhistory.isRead=0 and cardInfo.cardStatus=0 and dialhistory.imsi = cardInfo.imsi and cardInfo.onLine ='1'"
        }

        /**
         * Takes in cards with cardStatus 1 as well as cards whose onLine is '0'.
         */
        fun dialUnReadOutline(): String {
            return "select dialhistory.imsi from dialhistory, cardInfo where dialhistory.isRead=0 and dialhistory.imsi = cardInfo.imsi and (cardInfo.cardStatus=1 or cardInfo.onLine ='0')"
        }

        /**
         * Same union as dialingByImsi across all cards. Calls without a contact are grouped by
         * imsi and number, so one number on two cards gives two rows, while contacts are still
         * merged across cards.
         */
        fun dialingAll(): String {
            return """select *from( SELECT number,contactName,cardName,imsi,isDelete,contactKey,countryCode,duration,dialStatus,token,isRead, max(startTime) startTime
                    FROM dialHistory
                    where contactKey is null or contactKey = ''
                    GROUP BY imsi, number
                    union
                    select A.*
                    from dialHistory A,
                        (select max(startTime) startTime, C.contactKey
                    from dialHistory C,
                        (select distinct (contactKey)
                    from dialHistory
                    where contactKey is not null and  contactKey != '') D
                    where C.contactKey = D.contactKey
                    group by C.contactKey) B
                    where A.startTime = B.startTime
                    and A.contactKey = B.contactKey)c order by c.startTime desc;"""
        }

        /**
         * dialStatus=1 is applied in both halves, including the inner max per contact, so each row
         * is the latest call with that status.
         */
        fun dialingUnread(): String {
            return """select *from( SELECT number,contactName,cardName,imsi,isDelete,contactKey,countryCode,duration,dialStatus,token,isRead,max(startTime) startTime
                    FROM dialHistory
                    where ( contactKey is null or contactKey = '') and dialStatus=1
                    GROUP BY imsi, number
                    union
                    select A.*
                    from dialHistory A,
                        (select max(startTime) startTime, C.contactKey
                    from dialHistory C,
                        (select distinct (contactKey)
                    from dialHistory
                    where contactKey is not null and dialStatus=1 and contactKey != '') D
                    where C.contactKey = D.contactKey and C.dialStatus=1
                    group by C.contactKey) B
                    where A.startTime = B.startTime
                    and A.contactKey = B.contactKey)c order by c.startTime desc;"""

        }
    }

    object CARD_INFO {
        /**
         * Returns the slotno of the cardInfo row for this imsi, or no rows if the imsi is unknown.
         */
        fun QUERY_SLOTNO(imsi: String): String {
            return "select slotno from cardInfo where imsi='${escape(imsi)}'"
        }
    }

}
