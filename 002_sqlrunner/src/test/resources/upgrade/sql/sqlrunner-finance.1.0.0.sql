create table T_FIN (FIN_ID varchar(20), NOTE varchar(50));
insert into T_FIN(FIN_ID, NOTE) values ('F1', 'a;b');
